/*
 * Copies each field of an optional IMPollItem into its own properties at construction, falling
 * back to empty strings and 0 when the item is null.
 */
package com.cylelor.dafang.networks.models

class IMNewMessageItem(val message: IMPollItem? = null) {
    /**
     * Only id is mutable; the others keep their copied values.
     */
    var id: String = message?.id ?: ""
    val fromId: String = message?.fromId ?: ""
    val toId: String = message?.toId ?: ""
    val type: String = message?.type ?: ""
    val category: String = message?.category ?: ""
    val content: String = message?.content ?: ""
    val orderId: String = message?.orderId ?: ""
    val createDate: Long = message?.createDate ?: 0
    val url: String = message?.url ?: ""
    val urlContent: String = message?.urlContent ?: ""
}
