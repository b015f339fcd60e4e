package com.cylelor.dafang.biz.customer.palace.module

/**
 * One package tab: code is sent as pkgType ("" for 全部, "jjgx" for 经纪关系), name is shown.
 */
class ModulePalacePackage {
    var code: String? = ""
    var name: String? = ""
    var isSelect = false
}
