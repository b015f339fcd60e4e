/*
 * Response type adding one read-only info string, empty by default.
 */
package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.networks.BaseResponse

class RespAd : BaseResponse() {
    val info = ""
}
