/*
 * Lists device makers, with each entry's desc holding the lowercase maker name, such as "huawei"
 * for MANUFACTURER_HUAWEI.
 */
package com.cylelor.dafang.common

enum class ManufacturerConstants(var desc: String) {
    MANUFACTURER_HUAWEI("huawei"),
    MANUFACTURER_SAMSUNG("samsung"),
    MANUFACTURER_XIAOMI("xiaomi"),
    MANUFACTURER_VIVO("vivo"),
    MANUFACTURER_OPPO("oppo"),
    MANUFACTURER_360("360"),
    MANUFACTURER_MEIZU("meizu"),
    MANUFACTURER_ONEPLUS("oneplus"),
    MANUFACTURER_LETV("letv"),
}
