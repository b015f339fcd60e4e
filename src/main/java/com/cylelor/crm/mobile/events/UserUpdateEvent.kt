package com.cylelor.crm.mobile.events

import com.calnonex.koala.eventhub.IEvent

/**
 * 用户信息更新事件
 */
class UserUpdateEvent : IEvent
