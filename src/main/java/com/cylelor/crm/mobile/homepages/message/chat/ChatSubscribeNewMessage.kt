/*
 * Takes polled new messages, keeps only those whose fromId equals the activity's toId, adds them
 * to the adapter and scrolls to the end after 150 ms.
 */
package com.cylelor.crm.mobile.homepages.message.chat

import androidx.recyclerview.widget.RecyclerView
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.utils.im.NewPollMessageEvent
import com.calnonex.koala.eventhub.Subscription

class ChatSubscribeNewMessage(private val activity: ChatActivity) : Subscription<NewPollMessageEvent>() {
    override fun handleMessage(event: NewPollMessageEvent) {
        val list = event.list.filter {
            activity.toId == it.fromId
        }
        // Called even when the filter leaves nothing, and the scroll still runs.
        activity.adapter.addNewMessage(list)
        activity.findViewById<RecyclerView>(R.id.chat_rv).postDelayed({
            activity.findViewById<RecyclerView>(R.id.chat_rv).smoothScrollToPosition(
                activity.adapter.itemCount
            )
        }, 150)
    }
}
