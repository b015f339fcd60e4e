/*
 * Extends BaseResponse with a nullable CustomerCashAvg info that is null by default.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse
import com.cylelor.dafang.networks.models.CustomerCashAvg

class RespCustomerCashAvg : BaseResponse() {
    val info: CustomerCashAvg? = null
}
