/*
 * Session-list response: a result code and message plus a list of sessions, each with display
 * fields, a count, a tag and an optional last message.
 */
package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.biz.message.bean.InvestMessageDTO
import com.cylelor.crm.mobile.networks.BaseResponse

/**
 * 新投教
 */
class RespInvestSessionList: BaseResponse() {
    var resultCode = ""
    var resultMsg = ""
    var sessions = arrayListOf<RespSessionListDTO>()

    class RespSessionListDTO {
        var id = ""
        var name = ""
        var userHeader = ""
        var type = ""
        var lastMsg = ""
        // Stored as a Long that defaults to 0, unlike the string lastMsgTime in RespInvestPoll.
        var lastMsgTime: Long = 0
        var count = ""
        var tag = ""
        var lastMessage: InvestMessageDTO? = null
    }
}
