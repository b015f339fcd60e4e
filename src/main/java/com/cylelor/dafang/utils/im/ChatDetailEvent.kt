package com.cylelor.dafang.utils.im

import com.cylelor.dafang.networks.models.IMChatItem
import com.calnonex.koala.eventhub.IEvent

/**
 * @description 聊天消息列表
 */
class ChatDetailEvent(val messages: List<IMChatItem>) : IEvent
