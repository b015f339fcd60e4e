/*
 * Holds one customer-service package content record in info, which starts null. Every field of the
 * nested record, including the rate and count values, is held as text starting empty, so callers
 * check info and parse values themselves.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse

class RespCustomerServicePKGContent : BaseResponse() {

    var info: RespCustomerServicePKGContentDTO? = null

    class RespCustomerServicePKGContentDTO {
        var tradeMonth: String = ""

        //服务率
        var fuwulv: String = ""

        var huawu: String = ""

        var allAsset: String = ""

        var quequan: String = ""

        var allNums: String = ""

        var osEd: String = ""

        //访问数
        var visited: String = ""

        //金融率
        var jinronglv: String = ""

        var cleanFare: String = ""

        var userId: String = ""
    }
}
