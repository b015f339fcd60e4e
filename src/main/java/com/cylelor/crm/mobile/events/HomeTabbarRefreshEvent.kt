/*
 * Event carrying an unread count, defaulting to 0, plus a mutable push flag.
 */
package com.cylelor.crm.mobile.events

import com.calnonex.koala.eventhub.IEvent

/**
 * 主页Tabbar刷新事件
 */
class HomeTabbarRefreshEvent(
    val investUnreadCount: Int = 0
) : IEvent {
    var isPush = false;
}
