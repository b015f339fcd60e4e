package com.cylelor.dafang.utils.im

import com.calnonex.koala.eventhub.IEvent

/**
 * @description im发送消息回调
 */
class SendMessageRespEvent(val success: Boolean, val content: String? = null) : IEvent
