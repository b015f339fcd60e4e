/*
 * Carries records in info, each holding a fund code and name, a user id and a product code; info
 * starts as an empty mutable list.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse

class RespITOAppoint : BaseResponse() {
    var info: MutableList<RespITOAppointDTO> = ArrayList()

    class RespITOAppointDTO {
        var fundCode: String = ""
        var fundName: String = ""
        var userId: String = ""
        var productCode: String = ""
    }
}
