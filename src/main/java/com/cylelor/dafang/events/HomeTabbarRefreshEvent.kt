/*
 * Event carrying an unread count, default zero, and a mutable isPush flag.
 */
package com.cylelor.dafang.events

import com.calnonex.koala.eventhub.IEvent

class HomeTabbarRefreshEvent(val investUnreadCount: Int = 0) : IEvent {
    var isPush = false
}
