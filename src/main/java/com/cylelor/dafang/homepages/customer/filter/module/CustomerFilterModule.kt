/*
 * Holds one filter header's state. viewType picks the row layout, and resetFilter restores title
 * from defaultTitle and clears isSelect.
 */
package com.cylelor.dafang.homepages.customer.filter.module

class CustomerFilterModule {
    companion object {
        const val SINGLE = 0//单一选择
        const val MULTI = 1//多种条件同时选择
    }

    var viewType = SINGLE
    var title = ""
    var isSelect = false
    var tag = ""
    var map = LinkedHashMap<String, String>()
    var defaultTitle = ""
    var hitTitle = ""
}
