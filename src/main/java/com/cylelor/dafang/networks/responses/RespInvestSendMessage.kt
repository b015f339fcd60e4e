/*
 * Reply to sending a message: an error text and the sent message, which is null until set.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.biz.message.bean.InvestMessageDTO
import com.cylelor.dafang.networks.BaseResponse

/**
 * 发送消息返回
 */
class RespInvestSendMessage : BaseResponse() {

    var errorMsg: String = ""

    var data: InvestMessageDTO? = null
}
