/*
 * Response model carrying one readsuccess value as a string, empty by default.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse

class RespReadMessage : BaseResponse() {
    var readsuccess: String = ""
}
