/*
 * Wraps one row's items in a list whose reference never changes; callers fill it in place.
 */
package com.cylelor.crm.mobile.biz.customer.palace.module

/**
 *
 *类名称：ModulePalaceType
 */
class ModulePalaceType {
    val data = mutableListOf<ModulePalaceTypeItem>()
}
