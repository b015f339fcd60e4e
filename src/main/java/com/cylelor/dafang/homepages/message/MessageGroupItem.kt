/*
 * Row model for the message group list, where type takes T_SNATCHED, T_UNSNATCHED or T_OTHERS.
 */
package com.cylelor.dafang.homepages.message

import com.cylelor.dafang.utils.TimeUtil

class MessageGroupItem(var type:Int) {
    var module: String = ""
    var icon: String = ""
    var title: String = ""
    var content: String = ""
    var id: String = ""
    var time: Long? = null
    var direct: String = ""
    var orderId: String = ""

    /**
     * Formatted by TimeUtil on every read; a null time is passed through as it is.
     */
    val time_2: String
        get() {
            return TimeUtil.getTime(time)
        }

    companion object{
        const val T_SNATCHED = 0

        const val T_UNSNATCHED = 1

        const val T_OTHERS = 2
    }
}
