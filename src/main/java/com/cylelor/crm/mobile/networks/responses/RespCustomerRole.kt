/*
 * Response carrying two val lists, Navigation.Navi rules and CustomerGroup entries. Both start as
 * empty ArrayLists that can still be filled.
 */
package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.networks.BaseResponse
import com.cylelor.crm.mobile.networks.models.CustomerGroup
import com.cylelor.crm.mobile.networks.models.Navigation

class RespCustomerRole : BaseResponse() {
    val rule = ArrayList<Navigation.Navi>()
    val info = ArrayList<CustomerGroup>()
}
