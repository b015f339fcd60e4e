/*
 * Session list reply: a result code, a result message and a list of session summaries that starts
 * empty; each summary has an optional last message.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.biz.message.bean.InvestMessageDTO
import com.cylelor.dafang.networks.BaseResponse

/**
 * 获取会话列表接口返回
 */
class RespInvestSessionList : BaseResponse() {
    var resultCode: String = ""
    var resultMsg: String = ""
    var sessions : ArrayList<RespSessionListDTO> = arrayListOf()


    class RespSessionListDTO{
        var id : String = ""
        var name : String = ""
        var userHeader : String = ""
        var count : String = ""
        var lastMsg : String = ""
        // This is a Long here, while the poll reply keeps lastMsgTime as a String.
        var lastMsgTime : Long = 0
        var type : String = ""
        var lastMessage : InvestMessageDTO? = null

    }
}
