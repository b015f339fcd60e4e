/*
 * Response whose info is null until set and wraps a nested holder of twelve fields.
 */
package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.networks.BaseResponse

class RespAdvisorCount : BaseResponse() {
    var info: RespAdvisorCountDTO? = null
    /**
     * Every figure here is a read-only string starting empty, so readers get text and must parse
     * it before using it as a number.
     */
    class RespAdvisorCountDTO {
        val allTgCustNum = ""
        val monthTgCustNum = ""
        val currTgTrade = ""
        val lastTgTrade = ""
        val allQyCustNum = ""
        val monthQyCustNum = ""
        val currQyTrade = ""
        val lastQyTrade = ""
        val tradeDay = ""
        val allRecoCount = ""
        val currDayRecoCount = ""
        val weekRecoCount = ""

    }
}
