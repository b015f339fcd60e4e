/*
 * One figure with its change and percent; number and changeNumber may be null, and type starts at
 * -1.
 */
package com.cylelor.crm.mobile.biz.customer.palace.module

/**
 *
 *类名称：ModulePalaceTypeItem
 */
class ModulePalaceTypeItem {
    var type = -1
    var number: String? = ""//数量
    var changeNumber: String? = ""//变化数量
    var percent = ""
    var isIncrease = false//是否上涨，true为上涨，false，为下降
}
