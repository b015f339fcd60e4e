/*
 * Mutable holder for one module entry, with zero or empty defaults.
 */
package com.cylelor.dafang.homepages.customer.bean

class CustomerModuleGroupDTO {
    var icon = 0
    var title = ""
    var direction = ""
    var params = ""
    var eventId = ""
}
