/*
 * One row of the message list, where type picks which of the four row kinds it is. time_2 formats
 * the nullable timestamp through TimeUtil again on every read.
 */
package com.cylelor.dafang.homepages.message.bean

import com.cylelor.dafang.utils.TimeUtil

class MessageGroupItem(var type: Int) {
    var module = ""
    var icon = ""
    var title = ""
    var content = ""
    var id: String = ""
    var time: Long? = null
    var direct: String? = ""
    var orderId: String = ""
    var count: String? = ""
    var msgId: String = ""
    var source: String = ""

    val time_2
        get() = TimeUtil.getTime(time)

    companion object {
        const val T_SNATCHED = 0
        const val T_UNSNATCHED = 1
        const val T_OTHERS = 2
        const val T_INVEST = 3
    }
}
