/*
 * Holds a poll reply: an error message and an optional wrapper whose session list gives each
 * session's summary text, its last message and a list of messages.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.biz.message.bean.InvestMessageDTO
import com.cylelor.dafang.networks.BaseResponse

/**
 * 轮询回复内容
 */
class RespInvestPoll : BaseResponse(){

    var errorMsg: String?=null

    var data: RespSession? = null
    class RespSession{
        var sessionList : ArrayList<RespSessionDTO> = arrayListOf()
    }

    class RespSessionDTO{

        var id : String = ""
        var name : String = ""
        var userHeader : String = ""
        var count : String = ""
        var lastMsgTime : String = ""
        var type : String = ""
        var lastMsg : String = ""
        /**
         * Stays null unless set, while messageList beside it starts as an empty list.
         */
        var lastMessage : InvestMessageDTO? = null
        var messageList : ArrayList<InvestMessageDTO> = arrayListOf()
    }

}
