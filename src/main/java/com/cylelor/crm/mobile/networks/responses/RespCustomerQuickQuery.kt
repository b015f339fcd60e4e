/*
 * Response holding a mutable list of CustomerSelectItem entries, empty rather than null by
 * default.
 */
package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.homepages.customer.bean.CustomerSelectItem
import com.cylelor.crm.mobile.networks.BaseResponse

class RespCustomerQuickQuery : BaseResponse() {
    var info: MutableList<CustomerSelectItem> = ArrayList()
}
