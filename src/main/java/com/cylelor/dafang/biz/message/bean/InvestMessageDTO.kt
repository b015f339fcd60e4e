/*
 * Carries one message record with every text field as a string, sendTime included, plus
 * sendTimeLong and viewType, where viewType starts at LEFT.
 */
package com.cylelor.dafang.biz.message.bean

class InvestMessageDTO {
    companion object {
        const val LEFT = 0
        const val RIGHT = 1
        const val TIPS = 2
    }

    var messageId: String = ""
    var type: String = ""
    var fromUserId: String = ""
    var fromUserName: String = ""
    var msg: String = ""
    var url: String = ""
    var sessionId: String = ""
    var sendTime: String = ""
    var isRead: String = ""
    var memo: String = ""
    var prevMessageId: String = ""
    var isSave: String = ""

    /**
     * Nothing here fills this from sendTime, so it stays 0 until a caller sets it.
     */
    var sendTimeLong: Long = 0

    var viewType: Int = LEFT
}
