/*
 * Palace reply: optional info holding tradeDate, customerNums, assetAll with its unit in
 * assetAllUnit, netFund, cleanFareAll and incomeAll, all Strings that start empty.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse

class RespPalace : BaseResponse() {

    var info: RespPalaceDTO? = null

    class RespPalaceDTO {
        var tradeDate: String = ""
        var customerNums: String = ""
        var assetAll: String = ""
        var assetAllUnit: String = ""
        var netFund: String = ""
        var cleanFareAll: String = ""
        var incomeAll: String = ""
    }

}
