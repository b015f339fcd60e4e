/*
 * Response body listing fund appointments, each with fund code and name, account id and product
 * code.
 */
package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.networks.BaseResponse

import java.util.ArrayList

class RespITOAppoint : BaseResponse() {
    class RespITOAppointDTO {
        var fundCode = ""
        var fundName = ""
        var userId = "" // 原crm账号
        var productCode = "" // 预约产品代码
    }

    var info: List<RespITOAppointDTO> = ArrayList()
}
