/*
 * Subscribes to send-message response events; its handler takes no action on them.
 */
package com.cylelor.dafang.homepages.message.chat

import com.cylelor.dafang.utils.im.SendMessageRespEvent
import com.calnonex.koala.eventhub.Subscription

class ChatSubscribeSendMessage : Subscription<SendMessageRespEvent>() {
    override fun handleMessage(event: SendMessageRespEvent) {

    }
}
