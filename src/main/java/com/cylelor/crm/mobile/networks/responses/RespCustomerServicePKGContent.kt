/*
 * Response body carrying one customer-service summary record whose metrics are all kept as
 * strings.
 */
package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.networks.BaseResponse

class RespCustomerServicePKGContent : BaseResponse() {
    /**
     * Every field starts as an empty string.
     */
    class RespCustomerServicePKGContentDTO {
        var allNums = "" // 客户数
        var tradeMonth = "" // 近一个月成交客户数
        var fuwulv = "" // 服务率
        var huawu = "" // 话务量
        var allAsset = "" // 总资产（万元）
        var cleanFare = "" // 净佣金（元）
        var osEd = "" // OS利用率
        var jinronglv = "" // 金融产品利用率
        var visited = "" // 必访率
        var quequan = "" // 缺拳
        var userId = ""
    }

    /**
     * Null until assigned, so callers must check it before reading.
     */
    var info: RespCustomerServicePKGContentDTO? = null
}
