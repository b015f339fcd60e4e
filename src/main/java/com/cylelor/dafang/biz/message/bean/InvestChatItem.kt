/*
 * Holds one chat row whose msgType is one of the companion constants LEFT, RIGHT or TIPS and
 * starts as TIPS.
 */
package com.cylelor.dafang.biz.message.bean

class InvestChatItem {
    companion object {
        const val LEFT = 0
        const val RIGHT = 1
        const val TIPS = 2
    }

    var msgType = TIPS
    var messageId: String = ""
    var type: String = ""
    var fromUserId: String = ""
    var fromUserName: String = ""
    var msg: String = ""
    var url: String = ""
    var sessionId: String = ""
    /**
     * Kept as a number, unlike the string sendTime in InvestMessageDTO; 0 until set.
     */
    var sendTime: Long = 0
    var isRead: String = ""
    var memo: String = ""
    var prevMessageId: String = ""
    var isSave: String = ""
}
