/*
 * Receives history batches requested through IMUtil.getMessage, hands them to the activity's
 * adapter, and advances the activity's lastMessageId cursor. The scroll after a batch depends on
 * whether the cursor was still null, meaning this is the first load, or had already been set by an
 * earlier batch.
 */
package com.cylelor.crm.mobile.homepages.message.chat

import androidx.recyclerview.widget.RecyclerView
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.extensions.dp2px
import com.cylelor.crm.mobile.utils.im.ChatDetailEvent
import com.cylelor.crm.mobile.widget.MySwipeRefreshLayout
import com.calnonex.koala.eventhub.Subscription

class ChatSubscribeMessage(private val activity: ChatActivity) : Subscription<ChatDetailEvent>() {
    override fun handleMessage(event: ChatDetailEvent) {
        // An empty batch leaves both the cursor and the list unchanged; only the refresh spinner
        // is stopped below.
        if (event.messages.isNotEmpty()) {
            activity.adapter.addMessage(event.messages)
            if (activity.lastMessageId == null) {//列表初始化
                activity.findViewById<RecyclerView>(R.id.chat_rv).postDelayed(
                    {
                        activity.findViewById<RecyclerView>(R.id.chat_rv).smoothScrollToPosition(
                            activity.adapter.itemCount
                        )
                    }, 150
                )
            } else {
                // Later batches come from pull to refresh, so the list is nudged up by 50 dp
                // instead of jumping to the end.
                activity.findViewById<RecyclerView>(R.id.chat_rv).postDelayed(
                    {
                        activity.findViewById<RecyclerView>(R.id.chat_rv).smoothScrollBy(0, -activity.dp2px(50f))
                    }, 150
                )
            }
            // The last message of this batch becomes the cursor that the next refresh passes.
            activity.lastMessageId = event.messages.last().id
        }
        // Runs for every event, empty or not, so the spinner is cleared after each reply.
        activity.findViewById<MySwipeRefreshLayout>(R.id.chat_refresh).isRefreshing = false
    }
}
