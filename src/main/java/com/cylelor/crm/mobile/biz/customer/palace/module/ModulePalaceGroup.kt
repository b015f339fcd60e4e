/*
 * Plain data holder for one group row; both strings start empty.
 */
package com.cylelor.crm.mobile.biz.customer.palace.module

/**
 *
 *类名称：ModulePalaceGroup
 *类描述：客户宫设置，分组
 */
class ModulePalaceGroup {
    var type = ""
    var title = ""
}
