/*
 * Extends BaseResponse with an info string that is empty by default.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse

class RespAd : BaseResponse() {
    val info = ""
}
