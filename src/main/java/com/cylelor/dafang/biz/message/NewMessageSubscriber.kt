/*
 * Takes polled messages from the event bus, keeps only those whose sessionId matches the
 * activity's toId, and appends them to the chat adapter. It then scrolls to the end.
 */
package com.cylelor.dafang.biz.message

import androidx.recyclerview.widget.RecyclerView
import com.cylelor.dafang.R
import com.cylelor.dafang.biz.message.bean.InvestMessageDTO
import com.cylelor.dafang.biz.message.investim.InvestNewPollMessageEvent
import com.calnonex.koala.eventhub.Subscription

class NewMessageSubscriber(private val activity: InvestChatDetailActivity)
    : Subscription<InvestNewPollMessageEvent>() {
    override fun handleMessage(event: InvestNewPollMessageEvent) {
        val newList = mutableListOf<InvestMessageDTO>()
        for (m in event.list) {
            if (activity.toId == m.sessionId) newList.add(m)
        }
        // The matches are passed in reverse event order; an empty list is still passed, and the
        // scroll still runs.
        activity.adapter.addNewMessage(newList.reversed())
        // Posted with a 150 ms delay so the scroll comes after the adapter update.
        activity.findViewById<RecyclerView>(R.id.chat_rv).postDelayed({
            activity.findViewById<RecyclerView>(R.id.chat_rv).smoothScrollToPosition(activity.adapter.itemCount)
        }, 150)
    }
}
