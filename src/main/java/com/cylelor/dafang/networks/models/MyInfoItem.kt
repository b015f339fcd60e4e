/*
 * Holds item text fields; salary is JVM transient, so serializers that honour that modifier skip
 * it.
 */
package com.cylelor.dafang.networks.models

class MyInfoItem {
    var module = ""
    var icon = ""
    var title = ""
    var direct = ""
    @Transient
    var salary = ""
}
