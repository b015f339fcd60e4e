/*
 * Lists device manufacturers, each with a lowercase desc string. Because desc is declared var, a
 * reassignment is seen by every caller of that constant.
 */
package com.cylelor.crm.mobile.common

enum class ManufacturerConstants(var desc: String) {
    MANUFACTURER_HUAWEI("huawei"),
    MANUFACTURER_SAMSUNG("samsung"),
    MANUFACTURER_XIAOMI("xiaomi"),
    MANUFACTURER_VIVO("vivo"),
    MANUFACTURER_OPPO("oppo"),
    MANUFACTURER_360("360"),
    MANUFACTURER_MEIZU("meizu"),
    MANUFACTURER_ONEPLUS("oneplus"),
    MANUFACTURER_LETV("letv")
}
