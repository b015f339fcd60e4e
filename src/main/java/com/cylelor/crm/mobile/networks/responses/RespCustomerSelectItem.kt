/*
 * Response nesting paged customer rows: info, then resultData, both nullable, then a total string
 * and a list of row holders.
 */
package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.networks.BaseResponse

class RespCustomerSelectItem : BaseResponse() {
    var info: CustomerSelectResult? = null

    class CustomerSelectResult {
        var resultData: CustomerSelectItemResult? = null
    }

    class CustomerSelectItemResult {
        var total = ""
        /**
         * Declared as a read-only List, so callers replace it whole instead of adding to it.
         */
        var rows: List<CustomerSelectItemDTO> = mutableListOf()
    }

    class CustomerSelectItemDTO {
        var customer_no = ""
        var is_clfk = ""
        var is_sec_quequan = ""
        var mot_flag = ""
        var user_gender = ""
        var cust_name = ""
        var is_gjz = ""
        var aos = ""
        /**
         * Among the row's fields only age is nullable, so readers must handle null here.
         */
        var age: String? = ""
        var is_leveltwo = ""
        var assetAll = ""
        var tags : MutableList<String> = mutableListOf()
    }
}
