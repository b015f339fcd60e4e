/*
 * Wraps an unread total in data, which starts null; the total itself is text that starts empty.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse

class RespInvestAllUnreadCount : BaseResponse() {
    var data: UnreadCount? = null

    class UnreadCount {
        var total: String = ""
    }
}
