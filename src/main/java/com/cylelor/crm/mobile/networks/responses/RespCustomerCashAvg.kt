/*
 * Response wrapping one CustomerCashAvg info, null until set, and only this class can assign it.
 */
package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.networks.BaseResponse
import com.cylelor.crm.mobile.networks.models.CustomerCashAvg

class RespCustomerCashAvg : BaseResponse() {
    var info: CustomerCashAvg? = null
        private set
}
