/*
 * Base for network replies; error() is true unless status exactly equals "success", so the empty
 * default counts as an error.
 */
package com.cylelor.dafang.networks

abstract class BaseResponse {
    companion object {
        const val SUCCESS = "success"
    }

    var code: Int = 0
    var status: String = ""
    var message: String? = null

    fun error():Boolean {
        return (status != SUCCESS)
    }
}
