/*
 * Carries registration query records in info, each with user id, account, token and ID card
 * number, plus confirmTime starting at zero.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse

class RespITORegQuery : BaseResponse() {
    var confirmTime: Long = 0
    var info: MutableList<RespITORegQueryDTO> = ArrayList()
    /**
     * No type is declared here; the empty-string initializer makes it a String.
     */
    var noteInfo = ""

    class RespITORegQueryDTO {
        var userId: String = ""
        var itoAccount: String = ""
        var itoToken: String = ""
        var idCardNo: String = ""
    }
}
