/*
 * Keeps the rows of a chat screen in one in-memory list and feeds them to a RecyclerView, where
 * each row's type picks a left bubble (0), a right bubble (1) or a centred tip (2). Texts sent
 * from addComment and live batches from addNewMessage are added at the end, while history batches
 * from addMessage are added before everything at position 0. All three insert a time tip row when
 * two neighbouring messages are more than 300,000 ms (five minutes) apart. Each change to the list
 * is followed at once by a notifyItem* call, so adapter positions stay in step with the list.
 */
package com.cylelor.crm.mobile.homepages.message.chat.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.homepages.message.bean.ChatItem
import com.cylelor.crm.mobile.homepages.message.chat.viewholder.ViewHolderChatLeft
import com.cylelor.crm.mobile.homepages.message.chat.viewholder.ViewHolderChatRight
import com.cylelor.crm.mobile.homepages.message.chat.viewholder.ViewHolderChatTips
import com.cylelor.crm.mobile.homepages.message.viewholder.ViewHolderBaseChat
import com.cylelor.crm.mobile.networks.models.IMChatItem
import com.cylelor.crm.mobile.networks.models.IMNewMessageItem
import com.cylelor.crm.mobile.utils.TimeUtil
import com.cylelor.crm.mobile.utils.im.IMUtil

import kotlin.math.abs

class AdapterChat : RecyclerView.Adapter<ViewHolderBaseChat>() {

    /**
     * Backing list for every row, tips included; a row's index here is its adapter position, so
     * this list must only change together with a matching notify call.
     */
    private val group = mutableListOf<ChatItem>()

    /**
     * Adds a text the user has just sent as a right-side row stamped with the current time. A tip
     * row goes first when the list is empty or the last row's createDate is more than 300,000 ms
     * away. For example, a last row at 1,000,000 and a current time of 1,400,000 give a gap of
     * 400,000, so a tip row and then the message are inserted, each with its own
     * notifyItemInserted.
     */
    fun addComment(content: String) {
        val current = System.currentTimeMillis()
        if (group.isEmpty()) {
            run {
                val tmp = ChatItem()
                tmp.type = 2
                tmp.content = TimeUtil.getTimeChat(current)
                group.add(tmp)
                notifyItemInserted(group.size - 1)
            }
        } else {
            if (abs(current - group.last().createDate) > 300_000) {
                val tmp = ChatItem()
                tmp.type = 2
                tmp.content = TimeUtil.getTimeChat(current)
                group.add(tmp)
                notifyItemInserted(group.size - 1)
            }
        }
        run {
            val tmp = ChatItem()
            tmp.content = content
            tmp.type = 1
            tmp.createDate = current
            // Marks the row as text, so the view holders show the text bubble instead of loading
            // an image.
            tmp.messageType = "0"
            group.add(tmp)
            notifyItemInserted(group.size - 1)
        }
    }

    /**
     * 处理新消息
     */
    fun addNewMessage(list: List<IMNewMessageItem>) {
        val chatList = mutableListOf<ChatItem>()
        // Without IM user info the method adds nothing, because the sender side of each row could
        // not be decided.
        val userInfo = IMUtil.getImUserInfo() ?: return
        for (item in list) {
            // Skips a message whose id matches a row already in the list; ids repeated within this
            // same batch are not checked against each other.
            var isRepeat = group.any { it.id == item.id }
            if (isRepeat) continue
            val last = chatList.lastOrNull() ?: group.lastOrNull()
            // On an empty screen the first new message always gets a tip row above it.
            if (last == null) {
                run {
                    val tmp = ChatItem()
                    tmp.type = 2
                    tmp.content = TimeUtil.getTimeChat(item.createDate)
                    chatList.add(tmp)
                }
            } else {
                // The gap is measured against the last row collected in chatList, or the last
                // row present before this batch when none is collected yet.
                if (abs(item.createDate - last.createDate) > 300_000) {
                    val tmp = ChatItem()
                    tmp.type = 2
                    tmp.content = TimeUtil.getTimeChat(item.createDate)
                    chatList.add(tmp)
                }
            }
            run {
                val tmp = ChatItem()
                tmp.id = item.id
                tmp.orderId = item.orderId
                tmp.createDate = item.createDate
                tmp.fromId = item.fromId
                tmp.toId = item.toId
                tmp.category = item.category
                tmp.content = item.content
                tmp.messageType = item.type
                // Category "0" is placed by sender: the right side when fromId equals the current
                // staffId, the left side otherwise. Category "10" always goes right, and any other
                // category becomes a centred tip that shows its content.
                if (item.category == "0") {
                    if (userInfo.staffId == item.fromId) {
                        tmp.type = 1
                    } else {
                        tmp.type = 0
                    }
                } else if (item.category == "10") {
                    tmp.type = 1
                } else {
                    tmp.type = 2
                }
                chatList.add(tmp)
            }
        }
        // The whole batch is appended at once, and its range starts at the old size: 5 rows plus 3
        // new ones give a range starting at 5 with count 3. An empty batch reports a range of
        // count 0.
        group.addAll(chatList)
        notifyItemRangeInserted(group.size - chatList.size, chatList.size)
    }

    /**
     * 处理聊天记录
     */
    fun addMessage(list: List<IMChatItem>) {
        // Builds the history rows in reverse, because each row is inserted at index 0 of chatList.
        // Tracing [A, B] with more than 300,000 ms between them: A gives [A], then a tip carrying
        // A's time goes in front, then B goes in front, giving [B, tip(A), A]. Index 0 never gets
        // a tip, so the row that ends up first has no tip above it.
        val chatList = mutableListOf<ChatItem>()
        val userInfo = IMUtil.getImUserInfo() ?: return
        for ((index, item) in list.withIndex()) {
            if (index > 0) {
                if (abs(item.createDate - list[index - 1].createDate) > 300_000) {
                    val tmp = ChatItem()
                    tmp.type = 2
                    tmp.content = TimeUtil.getTimeChat(list[index - 1].createDate)
                    chatList.add(0, tmp)
                }
            }
            run {
                val tmp = ChatItem()
                tmp.id = item.id
                tmp.orderId = item.orderId
                tmp.createDate = item.createDate
                tmp.fromId = item.fromId
                tmp.toId = item.toId
                tmp.category = item.category
                tmp.content = item.content
                tmp.messageType = item.type
                if (item.category == "0") {
                    if (userInfo.staffId == item.fromId) {
                        tmp.type = 1
                    } else {
                        tmp.type = 0
                    }
                } else if (item.category == "10") {
                    tmp.type = 1
                } else {
                    tmp.type = 2
                }
                chatList.add(0, tmp)
            }
        }
        // The batch is placed before every row already shown and reported as a range starting at
        // 0.
        group.addAll(0, chatList)
        notifyItemRangeInserted(0, chatList.size)
    }

    /**
     * Any view type other than 0 or 1 uses the tip layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBaseChat {
        return when (viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_chat_message_left, parent, false)
                ViewHolderChatLeft(view)
            }
            1 -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_chat_message_right, parent, false)
                ViewHolderChatRight(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_chat_message_tips, parent, false)
                ViewHolderChatTips(view)
            }
        }
    }

    /**
     * The row's type field is used directly as the view type, so it must match the cases in
     * onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int = group[position].type

    override fun getItemCount(): Int {
        return group.size
    }

    override fun onBindViewHolder(holder: ViewHolderBaseChat, position: Int) {
        // Each holder rewrites its views from the row on every bind, because RecyclerView reuses
        // holders across positions.
        holder.setData(group[position])
    }

}
