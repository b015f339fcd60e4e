/*
 * Holds an item's type, nullable number strings, percent text and increase flag.
 */
package com.cylelor.dafang.biz.customer.palace.module

class ModulePalaceTypeItem {
    var type = -1
    var number: String? = ""
    var changeNumber: String? = ""
    var percent = ""
    var isIncrease = false
}
