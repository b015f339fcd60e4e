/*
 * Response body with registration records, a confirmation time and a note.
 */
package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.networks.BaseResponse

import java.util.ArrayList

class RespITORegQuery : BaseResponse() {
    class RespITORegQueryDTO {
        var userId = "" // 原crm账号
        var itoAccount = "" // ito返回账号
        var itoToken = "" // ito返回token
        var idCardNo = "" // ito返回id
    }

    var info: List<RespITORegQueryDTO> = ArrayList()
    /**
     * A Long that stays zero when not set.
     */
    var confirmTime: Long = 0
    var noteInfo = ""
}
