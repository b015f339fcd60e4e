/*
 * Response listing filter groups, each with a default title and key plus a list of string maps.
 */
package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.networks.BaseResponse

class RespCustomerFilter : BaseResponse() {
    var info: MutableList<RespCustomerFilterVO> = ArrayList()

    class RespCustomerFilterVO {
        var defaultTitle = ""
        var defaultKey = ""
        var items: MutableList<Map<String, String>> = ArrayList()
    }
}
