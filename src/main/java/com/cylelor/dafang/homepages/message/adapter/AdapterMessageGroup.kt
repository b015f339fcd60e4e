/*
 * Shows a mixed message list in a RecyclerView from one list of MessageGroupItem rows, where each
 * row's type picks its layout and holder. setData replaces everything. diffSnatched, diffInvent
 * and addUnSnatched each patch one kind of row and send a matching fine-grained notification, so
 * RecyclerView's positions stay in step with the list. Unsnatched rows sit at the top and can
 * remove themselves when clicked.
 */
package com.cylelor.dafang.homepages.message.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.dafang.R
import com.cylelor.dafang.homepages.message.bean.MessageGroupItem
import com.cylelor.dafang.homepages.message.viewholder.ViewHolderBaseMessage
import com.cylelor.dafang.homepages.message.viewholder.ViewHolderMessage
import com.cylelor.dafang.homepages.message.viewholder.ViewHolderMessageInvest
import com.cylelor.dafang.homepages.message.viewholder.ViewHolderMessageUnSnatched
import com.cylelor.dafang.networks.models.IMOrderItem
import com.cylelor.dafang.networks.responses.RespInvestSessionList
import com.cylelor.dafang.utils.StringUtil

class AdapterMessageGroup : RecyclerView.Adapter<ViewHolderBaseMessage>() {

    private val group = ArrayList<MessageGroupItem>()


    fun setData(data: List<MessageGroupItem>) {
        group.clear()
        group.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * Rebinds the first snatched row without changing its data; does nothing when there is none.
     */
    fun refreshSnatched() {
        val index = group.indexOfFirst { it.type == MessageGroupItem.T_SNATCHED }
        if (index >= 0) notifyItemChanged(index)
    }

    /**
     * Null removes the snatched row; otherwise a missing row is created and an existing one is
     * overwritten and rebound.
     */
    fun diffSnatched(item: IMOrderItem?) {
        val i = group.indexOfFirst { it.type == MessageGroupItem.T_SNATCHED }
        if (null == item) {
            if (i != -1) {
                group.removeAt(i)
                notifyItemRemoved(i)
            }
            return
        }
        if (i == -1) {
            val it = MessageGroupItem(type = MessageGroupItem.T_SNATCHED).apply {
                id = item.userId
                time = item.lastMsgDate
                module = "message_chat"
                title = item.userName
                icon = ""
                content = "[源:${item.source}] ${item.lastMsg}"
            }
            // A new snatched row goes just before the first T_OTHERS row, or at the end; e.g.
            // [unsnatched, others] becomes [unsnatched, snatched, others].
            val index = group.indexOfFirst { it.type == MessageGroupItem.T_OTHERS }
            if (index == -1) {
                group.add(it)
                notifyItemInserted(group.indexOf(it))
            } else {
                group.add(index, it)
                notifyItemInserted(index)
            }
        } else {
            group[i].apply {
                id = item.userId
                time = item.lastMsgDate
                module = "message_chat"
                title = item.userName
                icon = ""
                content = "[源:${item.source}] ${item.lastMsg}"
            }
            notifyItemChanged(i)
        }
    }

    fun addUnSnatched(list: List<IMOrderItem>) {
        //先清除
        val filter = group.filter { 1 == it.type }
        // The range notification starts at the first unsnatched row and spans filter.size rows, so
        // it matches the list only while those rows sit together.
        val index = group.indexOfFirst { 1 == it.type }
        group.removeAll(filter)
        notifyItemRangeRemoved(index, filter.size)
        //再添加
        list.reversed().forEach {
            MessageGroupItem(type = MessageGroupItem.T_UNSNATCHED).apply {
                id = it.userId
                time = it.lastMsgDate
                module = "message_chat"
                title = it.userName
                icon = ""
                // Only unsnatched rows carry the order id, and their text uses content rather than
                // the last message.
                orderId = it.orderId
                content = "[源:${it.source}] ${it.content}"
            }.let {
                group.add(0, it)
                notifyItemInserted(0)
            }
        }
    }

    /**
     * Types 0 and 2 share the standard row layout; any unknown type also falls back to it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBaseMessage {
        return when (viewType) {
            MessageGroupItem.T_SNATCHED, MessageGroupItem.T_OTHERS -> LayoutInflater.from(parent.context)
                .inflate(R.layout.view_im_group_item, parent, false)
                .run { ViewHolderMessage(this) }
            MessageGroupItem.T_UNSNATCHED -> LayoutInflater.from(parent.context)
                .inflate(R.layout.view_im_group_get_order, parent, false)
                .run { ViewHolderMessageUnSnatched(this) }
            MessageGroupItem.T_INVEST -> LayoutInflater.from(parent.context)
                .inflate(R.layout.view_im_group_invest, parent, false)
                .run { ViewHolderMessageInvest(this) }
            else -> LayoutInflater.from(parent.context)
                .inflate(R.layout.view_im_group_item, parent, false)
                .run { ViewHolderMessage(this) }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return group[position].type
    }

    override fun getItemCount(): Int = group.size

    override fun onBindViewHolder(vh: ViewHolderBaseMessage, position: Int) {
        vh.setData(group[position])
        if (vh is ViewHolderMessageUnSnatched) vh.onClick {
            // The position is looked up at click time because earlier removals may have shifted
            // it; MessageGroupItem does not override equals, so the match is by identity and a row
            // already gone gives -1.
            val indexOf = group.indexOf(element)
            if (indexOf >= 0) {
                group.remove(element)
                notifyItemRemoved(indexOf)
            }
        }
    }

    /**
     * Same pattern as diffSnatched for the single invest row.
     */
    fun diffInvent(item: RespInvestSessionList.RespSessionListDTO?) {
        val i = group.indexOfFirst { it.type == MessageGroupItem.T_INVEST }
        if (null == item) {
            if (i != -1) {
                group.removeAt(i)
                notifyItemRemoved(i)
            }
            return
        }
        if (i == -1) {
            val it = MessageGroupItem(type = MessageGroupItem.T_INVEST).apply {
                id = item.id
                time = item.lastMsgTime
                module = "message_chat"
                title = StringUtil.getString(item.name)
                icon = ""
                content = item.lastMsg
            }
            // No invest row exists on this path, so this lookup also finds none and the new row
            // goes to position 0.
            val index = group.indexOfFirst { it.type == MessageGroupItem.T_INVEST }
            if (index == -1) {
                group.add(0, it)
                notifyItemInserted(group.indexOf(it))
            } else {
                group.add(index, it)
                notifyItemInserted(index)
            }
        } else {
            group[i].apply {
                id = item.id
                time = item.lastMsgTime
                module = "message_chat"
                title = item.name
                icon = ""
                content = item.lastMsg
            }
            notifyItemChanged(i)
        }
    }

    /**
     * Updates the count on every invest row, then refreshes the whole list.
     */
    fun setInvestCount(count: String) {
        group.forEach {
            if (it.type == MessageGroupItem.T_INVEST)
                it.count = count
        }
        notifyDataSetChanged()
    }

}
