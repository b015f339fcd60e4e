/*
 * Extends BaseResponse with a mutable list of Navi entries, which starts empty.
 */
package com.cylelor.dafang.networks.models

import com.cylelor.dafang.networks.BaseResponse

class Navigation : BaseResponse() {
    var items: MutableList<Navi> = ArrayList()
    class Navi {
        // fav, showEdit and clickable are JVM transient, so serializers that honour that modifier
        // skip all three.
        @Transient
        var fav = false
        @Transient
        var showEdit = false
        var icon = ""
        var module = ""
        var title = ""
        var direct = ""
        var module_white = ""
        var module_black = ""
        // Starts true, unlike the other two transient flags.
        @Transient
        var clickable = true
    }
}
