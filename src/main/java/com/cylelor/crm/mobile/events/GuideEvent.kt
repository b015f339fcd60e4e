package com.cylelor.crm.mobile.events

import com.calnonex.koala.eventhub.IEvent

/**
 * 首页中显示guide的页签的选择事件
 */
class GuideEvent(
    val module: String,
    val top1: Int
) : IEvent
