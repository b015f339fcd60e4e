/*
 * Send-message response: an error message that defaults to empty, plus an optional
 * InvestMessageDTO.
 */
package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.biz.message.bean.InvestMessageDTO
import com.cylelor.crm.mobile.networks.BaseResponse

/**
 * 新投教
 */
class RespInvestSendMessage: BaseResponse() {
    var errorMsg: String = ""
    var data: InvestMessageDTO? = null
}
