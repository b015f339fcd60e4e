/*
 * Keeps a chat transcript as one list of ChatItem rows and adds time tips of type 2 wherever
 * consecutive messages are more than five minutes apart. Typed comments and new messages are
 * appended at the bottom, while addMessage prepends a page of history at the top. Each change
 * sends a matching insert notification. Both message loaders need the IM user info to choose a
 * side for each message, and they add nothing when it is null.
 */
package com.cylelor.dafang.homepages.message

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.dafang.R
import com.cylelor.dafang.networks.models.IMChatItem
import com.cylelor.dafang.networks.models.IMNewMessageItem
import com.cylelor.dafang.utils.TimeUtil
import com.cylelor.dafang.utils.im.IMUtil
import kotlin.math.abs

class AdapterChat : RecyclerView.Adapter<ViewHolderBaseChat>() {

    /**
     * Rows in display order, top first; type 0 shows on the left, 1 on the right, and any other
     * value as a tip.
     */
    private val group = mutableListOf<ChatItem>()

    fun addComment(content: String) {
        val currentTs = System.currentTimeMillis()
        // A time tip of type 2 goes in first when the group is empty or when now is more than
        // 5 * 60 * 1000 = 300000 ms, five minutes, from the
        // last item.
        if (group.isEmpty() || abs(currentTs - group.last().createDate) > 5 * 60 * 1000) {
            val timeItem = ChatItem()
            timeItem.type = 2
            timeItem.content = TimeUtil.getTimeChat(currentTs)
            group.add(timeItem)
            notifyItemInserted(group.size - 1)
        }


        // The local comment is a right-side row, and its createDate is what the next five-minute
        // check compares against.
        val item = ChatItem()
        item.content = content
        item.type = 1
        item.createDate = currentTs
        item.messageType = "0"

        group.add(item)
        notifyItemInserted(group.size - 1)
    }

    fun addNewMessage(list: List<IMNewMessageItem>) {
        val tempChatList: MutableList<ChatItem> = mutableListOf()
        val userInfo = IMUtil.getImUserInfo()
        if (userInfo != null) {
            for (item in list) {
                // Messages whose id is already in group are skipped.
                if (group.any { it.id == item.id }) {
                    continue
                }

                //把时间 转换成 提示 消息
                val previous = tempChatList.lastOrNull() ?: group.lastOrNull()
                if (previous != null) {
                    if (abs(item.createDate - previous.createDate) > 5 * 60 * 1000) {
                        val timeItem = ChatItem()
                        timeItem.type = 2
                        timeItem.content = TimeUtil.getTimeChat(item.createDate)
                        tempChatList.add(timeItem)
                    }
                } else {
                    // With no row before it, the first message always gets a leading tip.
                    val timeItem = ChatItem()
                    timeItem.type = 2
                    timeItem.content = TimeUtil.getTimeChat(item.createDate)
                    tempChatList.add(timeItem)
                }

                val temp = ChatItem()
                temp.id = item.id
                temp.orderId = item.orderId
                temp.createDate = item.createDate
                temp.fromId = item.fromId
                temp.toId = item.toId
                temp.category = item.category
                temp.content = item.content
                temp.messageType = item.type

                // Category 0 is a chat message, placed right when fromId matches the user's
                // staffId and left otherwise; category 10 always goes right, and any other
                // category shows as a tip.
                if (item.category == "0") {
                    if (userInfo.staffId == item.fromId) {
                        temp.type = 1
                    } else {
                        temp.type = 0
                    }
                } else {
                    if (item.category == "10") {
                        temp.type = 1
                    } else {
                        temp.type = 2
                    }
                }

                tempChatList.add(temp)
            }

            group.addAll(tempChatList)
            // The appended block starts where the old list ended: 10 rows plus 3 queued gives
            // start 10, count 3.
            this.notifyItemRangeInserted(group.size - tempChatList.size, tempChatList.size)
        }
    }

    /**
     * Prepends a page of history; each row is inserted at the front of the batch, so the batch
     * ends up in the reverse of list order.
     */
    fun addMessage(list: List<IMChatItem>) {
        val tempChatList: MutableList<ChatItem> = mutableListOf()
        val userInfo = IMUtil.getImUserInfo()
        if (userInfo != null) {
            for ((i, item) in list.withIndex()) {

                //把时间 转换成 提示 消息
                if (i > 0) {
                    if (abs(item.createDate - list[i - 1].createDate) > 5 * 60 * 1000) {
                        val timeItem = ChatItem()
                        timeItem.type = 2
                        // The tip carries the earlier list item's time and, after the reversal,
                        // sits directly above that item: list A, B with a gap yields B, tip(A), A.
                        timeItem.content = TimeUtil.getTimeChat(list[i - 1].createDate)
                        tempChatList.add(0, timeItem)
                    }
                }

                val temp = ChatItem()
                temp.id = item.id
                temp.orderId = item.orderId
                temp.createDate = item.createDate
                temp.fromId = item.fromId
                temp.toId = item.toId
                temp.category = item.category
                temp.content = item.content
                temp.messageType = item.type


                if (item.category == "0") {
                    if (userInfo.staffId == item.fromId) {
                        temp.type = 1
                    } else {
                        temp.type = 0
                    }
                } else {
                    if (item.category == "10") {
                        temp.type = 1
                    } else {
                        temp.type = 2
                    }
                }

                tempChatList.add(0, temp)
            }

            // Inserted at position 0, so existing rows shift down and the range notification
            // covers only the new top block.
            group.addAll(0, tempChatList)
            this.notifyItemRangeInserted(0, tempChatList.size)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBaseChat {
        return when (viewType) {
            0 -> {
                ViewHolderChatLeft(
                        LayoutInflater.from(parent.context).inflate(R.layout.view_chat_message_left, parent, false)
                )
            }
            1 -> {
                ViewHolderChatRight(
                        LayoutInflater.from(parent.context).inflate(R.layout.view_chat_message_right, parent, false)
                )
            }
            else -> {
                ViewHolderChatTips(
                        LayoutInflater.from(parent.context).inflate(R.layout.view_chat_message_tips, parent, false)
                )
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return group[position].type
    }

    override fun getItemCount(): Int {
        return group.size
    }

    override fun onBindViewHolder(holder: ViewHolderBaseChat, position: Int) {
        holder.setData(group[position])
    }

}
