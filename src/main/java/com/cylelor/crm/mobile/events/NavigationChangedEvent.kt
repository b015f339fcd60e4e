package com.cylelor.crm.mobile.events

import com.calnonex.koala.eventhub.IEvent

/**
 * 当导航栏变量数据变化时触发的事件
 */
class NavigationChangedEvent : IEvent
