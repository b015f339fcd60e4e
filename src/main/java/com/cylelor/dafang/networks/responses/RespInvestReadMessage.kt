/*
 * Reply to marking messages read; it adds only an error message text.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse

/**
 * 标记消息为已读
 */
class RespInvestReadMessage : BaseResponse() {

    var errorMsg: String = ""
}
