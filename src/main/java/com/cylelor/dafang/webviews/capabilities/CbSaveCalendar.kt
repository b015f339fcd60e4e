package com.cylelor.dafang.webviews.capabilities

/**
 * 保存日历事件到本地
 */
class CbSaveCalendar(
    val json: String
) : CapabilityBlock
