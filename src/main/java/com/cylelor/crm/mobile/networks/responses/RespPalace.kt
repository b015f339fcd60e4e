/*
 * Response with an optional set of figures stored as strings: tradeDate, assetAll, cleanFareAll,
 * customerNums, incomeAll, netFund and assetAllUnit.
 */
package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.networks.BaseResponse

class RespPalace : BaseResponse() {
    var info: RespPalaceDTO? = null

    class RespPalaceDTO {
        var tradeDate = ""
        var assetAll = ""
        var cleanFareAll = ""
        var customerNums = ""
        var incomeAll = ""
        var netFund = ""
        var assetAllUnit = ""
    }
}
