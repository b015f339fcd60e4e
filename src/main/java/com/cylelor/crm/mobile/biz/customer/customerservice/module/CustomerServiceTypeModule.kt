/*
 * Holds one row's text, its click type and whether it is highlighted.
 */
package com.cylelor.crm.mobile.biz.customer.customerservice.module

class CustomerServiceTypeModule {

    var title: String = ""
    var count: String = ""
    var type: String = ""
    var isSelect: Boolean = false
}
