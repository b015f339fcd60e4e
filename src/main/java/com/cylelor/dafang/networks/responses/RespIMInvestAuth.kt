/*
 * Carries a result code and result message, each starting as an empty string.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse

class RespIMInvestAuth : BaseResponse() {
    var resultCode: String = ""
    var resultMsg: String = ""
}
