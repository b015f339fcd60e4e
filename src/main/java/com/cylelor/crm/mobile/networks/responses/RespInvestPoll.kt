/*
 * Poll response: an optional error message plus a data wrapper whose session list gives, for each
 * session, its display fields, a count string, its messages and a last message.
 */
package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.biz.message.bean.InvestMessageDTO
import com.cylelor.crm.mobile.networks.BaseResponse

/**
 * 新投教
 */
class RespInvestPoll: BaseResponse() {
    var errorMsg: String? = null
    var data: RespSession? = null
    class RespSession{
        var sessionList = arrayListOf<RespSessionDTO>()
    }
    class RespSessionDTO {
        var id = ""
        var name = ""
        var userHeader = ""
        var type = ""
        var lastMsg = ""
        var lastMsgTime = ""
        var count = ""
        /**
         * Defaults to an empty list rather than null.
         */
        var messageList = arrayListOf<InvestMessageDTO>()
        var lastMessage:InvestMessageDTO? = null
    }
}
