/*
 * Keeps one ordered list of message rows for a RecyclerView, where each row's type picks its
 * layout. Callers fill the list with setData and then patch one kind of row at a time:
 * diffSnatched keeps at most one type 0 row, addUnSnatched replaces the type 1 rows, diffInvent
 * keeps one type 3 row and setInvestCount writes counts onto type 3 rows. Each change to group is
 * followed by the matching notify call, so the view's positions stay in step with the list.
 */
package com.cylelor.crm.mobile.homepages.message.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.homepages.message.bean.MessageGroupItem
import com.cylelor.crm.mobile.homepages.message.viewholder.ViewHolderBaseMessage
import com.cylelor.crm.mobile.homepages.message.viewholder.ViewHolderMessage
import com.cylelor.crm.mobile.homepages.message.viewholder.ViewHolderMessageInvest
import com.cylelor.crm.mobile.homepages.message.viewholder.ViewHolderMessageUnSnatched
import com.cylelor.crm.mobile.networks.models.IMOrderItem
import com.cylelor.crm.mobile.networks.responses.RespInvestSessionList
import com.cylelor.crm.mobile.utils.StringUtil

class AdapterMessageGroup : RecyclerView.Adapter<ViewHolderBaseMessage>() {

    /**
     * setData copies the item references into this list, and the diff methods then change those
     * same MessageGroupItem objects in place.
     */
    private val group: MutableList<MessageGroupItem> = mutableListOf()

    fun setData(data: List<MessageGroupItem>) {
        group.clear()
        group.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Redraws only the first type 0 row from its current fields; it changes no data and does
     * nothing when no such row exists.
     */
    fun refreshSnatched() {
        val index: Int = group.indexOfFirst {
            it.type == 0
        }
        if (index >= 0) {
            notifyItemChanged(index)
        }
    }

    /**
     * 按照格式获取content内容
     * 消息内容为：[源:来源] 正文内容
     */
    fun diffSnatched(item: IMOrderItem?) {
        // Position of the existing type 0 row, or -1; a null item removes that row, otherwise the
        // row is updated in place or created.
        val mutableChatItem: Int = group.indexOfFirst {
            it.type == 0
        }

        item ?: kotlin.run {
            if (mutableChatItem != -1) {
                group.removeAt(mutableChatItem)
                notifyItemRemoved(mutableChatItem)
            }
            return
        }

        // A new row goes just before the first type 2 row, or at the end when there is none; with
        // rows of types [1, 2, 2] it lands at index 1.
        if (mutableChatItem == -1) {
            val chat = MessageGroupItem(0)
            chat.id = item.userId
            chat.time = item.lastMsgDate
            chat.module = "message_chat"
            chat.title = item.userName
            chat.icon = ""
            chat.content = "[\u6e90:${item.source}] ${item.lastMsg}"

            val index: Int = group.indexOfFirst {
                it.type == 2
            }

            if (index == -1) {
                group.add(chat)
                notifyItemInserted(group.indexOf(chat))
            } else {
                group.add(index, chat)
                notifyItemInserted(index)
            }
        } else {
            // The update reuses the same object at the same position, so notifyItemChanged is
            // enough.
            val mutableChat = group[mutableChatItem]

            mutableChat.id = item.userId
            mutableChat.time = item.lastMsgDate
            mutableChat.module = "message_chat"
            mutableChat.title = item.userName
            mutableChat.icon = ""
            mutableChat.content = "[\u6e90:${item.source}] ${item.lastMsg}"

            notifyItemChanged(mutableChatItem)
        }
    }

    fun addUnSnatched(list: List<IMOrderItem>) {
        val snatchedOrders = group.filter {
            1 == it.type
        }
        // The range notification treats the removed type 1 rows as one contiguous block that
        // starts at the first of them.
        val index: Int = group.indexOfFirst {
            1 == it.type
        }

        group.removeAll(snatchedOrders)
        notifyItemRangeRemoved(index, snatchedOrders.size)

        // Because the items are inserted at 0 in reverse order, the new rows end up at the top in
        // their original order: for [A, B, C] the inserts are C, B, A, which leaves A, B, C at
        // positions 0 to 2.
        list.asReversed().forEach {
            val action = MessageGroupItem(1)
            action.id = it.userId
            action.time = it.lastMsgDate
            action.module = "message_chat"
            action.title = it.userName
            action.icon = ""
            action.orderId = it.orderId
            action.content = "[\u6e90:${it.source}] ${it.content}"
            group.add(0, action)
            notifyItemInserted(0)
        }
    }

    override fun onCreateViewHolder(p0: ViewGroup, viewType: Int): ViewHolderBaseMessage {
        return when (viewType) {
            1 -> {
                val itemView = LayoutInflater
                    .from(p0.context)
                    .inflate(R.layout.view_im_group_get_order, p0, false)
                ViewHolderMessageUnSnatched(itemView)
            }
            3 -> {
                val itemView = LayoutInflater
                    .from(p0.context)
                    .inflate(R.layout.view_im_group_invest, p0, false)
                ViewHolderMessageInvest(itemView)
            }
            else -> {
                val itemView = LayoutInflater
                    .from(p0.context)
                    .inflate(R.layout.view_im_group_item, p0, false)
                ViewHolderMessage(itemView)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return group[position].type
    }

    override fun getItemCount(): Int {
        return group.size
    }

    override fun onBindViewHolder(vh: ViewHolderBaseMessage, p1: Int) {
        vh.setData(group[p1])
        // Only unsnatched-order rows get a click handler. It looks up the position of element when
        // the click happens rather than using p1, because earlier inserts or removals may have
        // shifted it. A click is ignored if element is already gone.
        if (vh is ViewHolderMessageUnSnatched) {
            vh.onClick {
                val index = group.indexOf(element)
                if (index >= 0) {
                    group.remove(element)
                    notifyItemRemoved(index)
                }
            }
        }
    }

    /**
     * Works like diffSnatched, but for the single type 3 invest row, and takes its fields from an
     * invest session instead of an order.
     */
    fun diffInvent(item: RespInvestSessionList.RespSessionListDTO?) {
        val mutableChatItem: Int = group.indexOfFirst {
            it.type == 3
        }

        item ?: kotlin.run {
            if (mutableChatItem != -1) {
                group.removeAt(mutableChatItem)
                notifyItemRemoved(mutableChatItem)
            }
            return
        }

        // A new invest row is inserted at position 0, ahead of all other rows.
        if (mutableChatItem == -1) {
            val chat = MessageGroupItem(3)
            chat.id = item.id
            chat.time = item.lastMsgTime
            chat.module = "message_chat"
            chat.title = StringUtil.getString(item.name)
            chat.icon = ""
            chat.content = item.lastMsg

            val index: Int = group.indexOfFirst {
                it.type == 3
            }

            if (index == -1) {
                group.add(0, chat)
                notifyItemInserted(group.indexOf(chat))
            } else {
                group.add(index, chat)
                notifyItemInserted(index)
            }
        } else {
            val mutableChat = group[mutableChatItem]
            mutableChat.id = item.id
            mutableChat.time = item.lastMsgTime
            mutableChat.module = "message_chat"
            mutableChat.title = item.name
            mutableChat.icon = ""
            mutableChat.content = item.lastMsg

            notifyItemChanged(mutableChatItem)
        }
    }

    /**
     * Every type 3 row gets the same count string, and then the whole list is redrawn.
     */
    fun setInvestCount(count: String) {
        group.forEach {
            if (it.type == 3) {
                it.count = count
            }
        }
        notifyDataSetChanged()
    }

}
