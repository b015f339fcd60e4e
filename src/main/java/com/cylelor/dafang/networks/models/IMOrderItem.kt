/*
 * Holds one order conversation entry as mutable public fields. Each string defaults to empty, so
 * an unfilled instance has no null text.
 */
package com.cylelor.dafang.networks.models

import java.util.ArrayList

class IMOrderItem {
    public var id: String = ""
    public var orderId: String = ""
    public var preOrderId: String = ""
    public var userId: String = ""
    public var clientId: String = ""
    public var userName: String = ""
    public var content: String = ""
    public var status: String = ""
    public var lastMsg: String = ""
    public var lastMsgType: String = ""
    public var lastMsgId: String = ""
    public var lastMsgCategory: String = ""
    /**
     * The count is stored as text, so any arithmetic on it needs parsing first.
     */
    public var newMsgCount: String = ""
    public var source: String = ""
    public var evaruateStatus: String = ""
    /**
     * Each instance starts with its own empty ArrayList, and the whole list can also be replaced.
     */
    public var hasRelation: ArrayList<String> = ArrayList()
    public var lastMsgContent: String = ""
    /**
     * This field and orderUpdateDate are the only Long fields, and both stay 0 until set.
     */
    public var lastMsgDate:Long = 0L
    public var orderUpdateDate:Long = 0L
    public var isMark:String = ""
}
