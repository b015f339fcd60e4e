/*
 * Read-message response that carries only an error message, which defaults to empty.
 */
package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.networks.BaseResponse

/**
 * 新投教
 */
class RespInvestReadMessage: BaseResponse() {
    var errorMsg: String = ""
}
