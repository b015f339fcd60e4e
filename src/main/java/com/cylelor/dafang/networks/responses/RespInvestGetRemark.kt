/*
 * Carries a remark with a result code and message, all starting as empty strings.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse

class RespInvestGetRemark : BaseResponse() {
    var remark: String = ""
    var resultCode: String = ""
    var resultMsg: String = ""
}
