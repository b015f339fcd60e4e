package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse
import com.cylelor.dafang.networks.models.CustomerItem

/**
 * A page of customers. The fields are vals so callers' null checks smart-cast them.
 */
class RespCustomerIndex : BaseResponse() {
    val info: Customers? = null

    class Customers {
        val list: List<CustomerItem>? = null
        val nextPage: Int = 0
        val isFirstPage: Boolean = false
        val isLastPage: Boolean = false
    }
}
