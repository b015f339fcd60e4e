/*
 * Mutable holder for one chat message. type chooses LEFT, RIGHT or TIPS and defaults to 2, which
 * is TIPS.
 */
package com.cylelor.dafang.homepages.message

class ChatItem {
    companion object {
        const val LEFT = 0
        const val RIGHT = 1
        const val TIPS = 2
    }

    var createDate: Long = 0L

    var type: Int = 2

    var module:String = ""
    var icon: String = ""
    var title: String = ""
    var content: String = ""
    /**
     * Stored as a string, not a number.
     */
    var messageType: String = "0"
    var id: String = ""
    var orderId: String = ""

    var fromId: String = ""

    var toId: String = ""

    var category: String = ""
}
