/*
 * Response nesting a count and an untyped list under nullable info and response fields.
 */
package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.networks.BaseResponse

class RespCustomerScubscribeNum : BaseResponse() {

    var info: RespCustomerScubscribeNumChild? = null

    class RespCustomerScubscribeNumChild {
        var response: RespCustomerScubscribeNumDTO? = null
    }

    class RespCustomerScubscribeNumDTO {
        /**
         * Defaults to -1 rather than 0, so an unassigned count differs from a real zero.
         */
        var sum_count: Int = -1
        var list: MutableList<Any> = ArrayList()
    }
}
