package com.cylelor.dafang.utils.im

import com.cylelor.dafang.networks.models.IMNewMessageItem
import com.calnonex.koala.eventhub.IEvent

/**
 * @description im主动推送过来的新消息列表
 */
class NewPollMessageEvent(val list: List<IMNewMessageItem>) : IEvent
