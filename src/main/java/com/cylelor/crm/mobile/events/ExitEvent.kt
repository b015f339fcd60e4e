package com.cylelor.crm.mobile.events

import com.calnonex.koala.eventhub.IEvent

/**
 * 退出 埋点
 */
class ExitEvent : IEvent
