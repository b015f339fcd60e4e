/*
 * Menu entry state: a title, a type that starts at -1, and an unselected flag.
 */
package com.cylelor.crm.mobile.biz.customer.palace.module

/**
 *
 *类名称：ModulePalaceMenu
 */
class ModulePalaceMenu {
    var title = ""
    var type = -1
    var isSelect = false
}
