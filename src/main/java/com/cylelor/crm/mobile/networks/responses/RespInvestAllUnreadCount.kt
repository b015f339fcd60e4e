/*
 * Wraps an unread-count total stored as a string; data stays null until set.
 */
package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.networks.BaseResponse

/**
 * 获取全部未读消息数量
 */
class RespInvestAllUnreadCount : BaseResponse() {

    class UnreadCount {
        var total = ""
    }

    var data: UnreadCount? = null

}
