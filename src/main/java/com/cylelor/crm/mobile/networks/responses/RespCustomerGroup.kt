/*
 * Response holding a list of group entries, each five strings starting empty. The list starts
 * empty, not null.
 */
package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.networks.BaseResponse

class RespCustomerGroup : BaseResponse() {
    var info: MutableList<RespCustomerGroupDTO> = ArrayList()


    class RespCustomerGroupDTO {
        var title = ""
        var subtitle = ""
        var module = ""
        var direct = ""
        var id = ""
    }
}
