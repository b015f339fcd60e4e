package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse

class RespAdvisorCount : BaseResponse() {
    /**
     * All counts are strings, so check the fields marked as possibly empty before converting them
     * to numbers.
     */
    class RespAdvisorCountDTO {
        val allTgCustNum = "" // 累计推广客户数
        val monthTgCustNum = "" // 本月推广客户数
        val currTgTrade = "" //当日推广带来交易  可能为空
        val lastTgTrade = "" //昨日推广带来交易  可能为空

        val allQyCustNum = "" //累计签约客户数
        val monthQyCustNum = "" //本月签约客户数
        val currQyTrade = "" //当日签约带来交易  可能为空
        val lastQyTrade = "" //昨日签约带来交易  可能为空

        val tradeDay = "" //交易日
        val allRecoCount = "" // 推荐客户总数
        val currDayRecoCount = "" // 当日推荐客户数  可能为空
        val weekRecoCount = "" // 一周内推荐客户数  可能为空
    }

    /**
     * Null when no payload has been set.
     */
    var info: RespAdvisorCountDTO? = null
}
