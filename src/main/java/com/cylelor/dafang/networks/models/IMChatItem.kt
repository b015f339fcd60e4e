/*
 * Holds one chat message: sender and receiver ids, type, category, content, order id, creation
 * time and link fields.
 */
package com.cylelor.dafang.networks.models

class IMChatItem {
    var id: String = ""
    var fromId: String = ""
    var toId: String = ""
    var type: String = ""
    var category: String = ""
    var content: String = ""
    var orderId: String = ""
    var createDate: Long = 0
    var url: String = ""
    var urlContent: String = ""
}
