/*
 * Extends BaseResponse with a list of group entries, each holding title, subtitle, module, direct
 * and id strings.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse

class RespCustomerGroup : BaseResponse() {
    class RespCustomerGroupDTO {
        var title = ""
        var subtitle = ""
        var module = ""
        var direct = ""
        var id = ""
    }

    var info: MutableList<RespCustomerGroupDTO> = ArrayList()

}
