/*
 * Menu entry with a title, an integer type defaulting to -1, and a selection flag.
 */
package com.cylelor.dafang.biz.customer.palace.module

class ModulePalaceMenu {
    var title: String = ""
    var type: Int = -1
    var isSelect = false
}
