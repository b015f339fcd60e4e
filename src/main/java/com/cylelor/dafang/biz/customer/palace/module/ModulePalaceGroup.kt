/*
 * Holds a row's type and title strings, both empty by default.
 */
package com.cylelor.dafang.biz.customer.palace.module

class ModulePalaceGroup {
    var type: String = ""
    var title: String = ""
}
