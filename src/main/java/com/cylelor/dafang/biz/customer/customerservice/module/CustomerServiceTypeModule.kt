/*
 * Mutable row state: title, count text, selection flag and click type.
 */
package com.cylelor.dafang.biz.customer.customerservice.module

class CustomerServiceTypeModule {

    var isSelect: Boolean = false
    var title: String = ""
    var count: String = ""
    var type: String=""

}
