/*
 * Holds one message group entry. Only url may be null, and content is read-only.
 */
package com.cylelor.dafang.networks.models

class MessageGroup {
    var msgType = ""
    var index = ""
    var title = ""
    var updatetime = ""
    var url: String? = ""
    var icon = ""
    val content = ""
    var rncount = ""
    var msgId = ""
}
