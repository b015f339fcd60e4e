/*
 * Holds customer details as read-only strings that are empty by default; timestamp is text too.
 */
package com.cylelor.dafang.networks.models

class MessageContent {
    val customerName: String = ""
    val customerNumber: String = ""
    val customerType: String = ""
    val mobile: String = ""
    val accountState: String = ""
    val careState: String = ""
    val timestamp: String = ""
}
