/*
 * Extends BaseResponse; a nullable info wraps a nullable response that holds sum_count and an
 * untyped list.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse

class RespCustomerScubscribeNum : BaseResponse() {

    class RespCustomerScubscribeNumDTO {
        /**
         * Defaults to -1, so an unchanged value can be told apart from a zero count.
         */
        var sum_count = -1
        var list: MutableList<Any> = ArrayList()
    }

    class RespCustomerScubscribeNumChild {
        var response: RespCustomerScubscribeNumDTO? = null
    }

    var info: RespCustomerScubscribeNumChild? = null
}
