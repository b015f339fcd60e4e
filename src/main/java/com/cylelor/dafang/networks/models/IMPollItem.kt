/*
 * Carries one polled message as read-only vals that default to empty strings, or to 0 for
 * createDate.
 */
package com.cylelor.dafang.networks.models

class IMPollItem {
    val id: String = ""
    val fromId: String = ""
    val toId: String = ""
    val type: String = ""
    val category: String = ""
    val content: String = ""
    val createDate: Long = 0L
    val orderId: String = ""
    val url: String = ""
    val urlContent: String = ""
}
