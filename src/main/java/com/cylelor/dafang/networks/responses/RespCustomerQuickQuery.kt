/*
 * Extends BaseResponse with a mutable list of CustomerSelectItem entries that is empty by default.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.homepages.customer.bean.CustomerSelectItem
import com.cylelor.dafang.networks.BaseResponse

class RespCustomerQuickQuery : BaseResponse() {
    var info: MutableList<CustomerSelectItem> = ArrayList()
}
