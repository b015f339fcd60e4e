/*
 * Extends BaseResponse with a list of filter groups, each holding a default title, a default key
 * and string-map items.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse

class RespCustomerFilter : BaseResponse() {
    class RespCustomerFilterVO {
        var defaultTitle = ""
        var items: MutableList<Map<String, String>> = ArrayList()
        var defaultKey = ""
    }

    var info: MutableList<RespCustomerFilterVO> = ArrayList()
}
