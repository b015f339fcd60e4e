/*
 * Appends the user's sent message, carried by an InvestSendMessageEvent, to the chat list and then
 * scrolls to the end.
 */
package com.cylelor.dafang.biz.message

import androidx.recyclerview.widget.RecyclerView
import com.cylelor.dafang.R
import com.cylelor.dafang.biz.message.investim.InvestSendMessageEvent
import com.calnonex.koala.eventhub.Subscription

class SendMessageSubscriber(private val activity: InvestChatDetailActivity)
    : Subscription<InvestSendMessageEvent>() {
    override fun handleMessage(event: InvestSendMessageEvent) {
        // Events with null data are ignored, and no scroll happens for them.
        if (event.data != null) {
            activity.adapter.addComment(event.data!!)
            // Posted with a 150 ms delay so the scroll runs after the new item has been added.
            activity.findViewById<RecyclerView>(R.id.chat_rv).postDelayed({
                activity.findViewById<RecyclerView>(R.id.chat_rv).smoothScrollToPosition(activity.adapter.itemCount)
            }, 150)
        }
    }
}
