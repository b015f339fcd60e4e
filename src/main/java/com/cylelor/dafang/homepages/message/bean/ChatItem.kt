/*
 * Holds one chat message for display; type selects LEFT, RIGHT or TIPS placement and starts as
 * TIPS.
 */
package com.cylelor.dafang.homepages.message.bean

class ChatItem {
    var createDate = 0L
    var type = TIPS
    var module = ""
    var icon = ""
    var title = ""
    var content = ""
    var messageType = "0"
    var id: String = ""
    var orderId: String = ""
    var fromId: String = ""
    var toId: String = ""
    var category: String = ""

    companion object {
        const val LEFT = 0
        const val RIGHT = 1
        const val TIPS = 2
    }
}
