package com.cylelor.crm.mobile.events

import com.cylelor.crm.mobile.networks.models.Navigation
import com.calnonex.koala.eventhub.IEvent

/**
 * 常用导航数据变化后的事件
 */
class RecentChangedEvent(val recents: Navigation) : IEvent
