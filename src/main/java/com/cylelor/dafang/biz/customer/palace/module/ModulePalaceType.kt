/*
 * Wraps a mutable list of ModulePalaceTypeItem entries that starts empty and is never reassigned.
 */
package com.cylelor.dafang.biz.customer.palace.module

class ModulePalaceType {
    val data = mutableListOf<ModulePalaceTypeItem>()
}
