/*
 * Extends BaseResponse with customer search results nested as info.resultData.rows, where info and
 * resultData may be null and each row holds a customer's string fields and tags.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse

class RespCustomerSelectItem : BaseResponse() {
    class CustomerSelectItemDTO {
        var user_gender = ""
        var cust_name = ""
        var aos = ""
        /**
         * Among the row fields, age alone may be null.
         */
        var age: String? = ""
        var assetAll = ""
        var customer_no = ""
        var is_gjz = ""
        var is_leveltwo = ""
        var is_clfk = ""
        var is_sec_quequan = ""
        var mot_flag = ""
        var tags: MutableList<String> = ArrayList()

    }

    class CustomerSelectItemResult {
        var total = ""
        var rows: MutableList<CustomerSelectItemDTO> = ArrayList()
    }

    class CustomerSelectResult {
        var resultData: CustomerSelectItemResult? = null
    }

    var info: CustomerSelectResult? = null
}
