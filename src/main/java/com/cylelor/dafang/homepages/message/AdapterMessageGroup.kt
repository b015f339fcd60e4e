/*
 * Holds the rows of a message list and reports each change to the RecyclerView. Only the first
 * type 0 row counts as the single snatched entry. diffSnatched creates it before the first type 2
 * row, updates it in place, or removes it on null. addUnSnatched manages type 1 rows at the top,
 * and setData replaces everything with a full refresh.
 */
package com.cylelor.dafang.homepages.message

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.dafang.R
import com.cylelor.dafang.networks.models.IMOrderItem

class AdapterMessageGroup : RecyclerView.Adapter<ViewHolderBaseMessage>() {

    private val group = mutableListOf<MessageGroupItem>()

    /**
     * The entries are added to the adapter's own list, so later changes to the caller's list don't
     * reach it, though the item objects themselves are shared.
     */
    fun setData(list: List<MessageGroupItem>) {
        group.clear()
        group.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Only rebinds the first type 0 row without changing its data; does nothing when there is
     * none.
     */
    fun refreshSnatched() {
        var snatchedIndex = -1
        for (index in group.indices) {
            val item = group[index]
            if (item.type == 0) {
                snatchedIndex = index
                break
            }
        }
        if (snatchedIndex >= 0)
        notifyItemChanged(snatchedIndex)
    }

    fun diffSnatched(item: IMOrderItem?) {
        var snatchedIndex = -1
        for (index in group.indices) {
            val organizationFlagItem = group[index]
            if (organizationFlagItem.type == 0) {
                snatchedIndex = index
                break
            }
        }
        // A null item means there is no snatched entry to show, so the existing row is removed if
        // present.
        if (item == null) {
            if (snatchedIndex != -1) {
                group.removeAt(snatchedIndex)
                notifyItemRemoved(snatchedIndex)
            }
            return
        }

        if (snatchedIndex == -1) {
            val newItem = MessageGroupItem(0).also {
                it.id = item.userId
                it.time = item.lastMsgDate
                it.module = "message_chat"
                it.title = item.userName
                it.icon = ""
                it.content = "[源:${item.source}] ${item.lastMsg}"
            }
            // The snatched item goes before the first type 2 item, or at the end
            var orderFlagIndex = -1
            run breaking@{
                for (index in group.indices) {
                    val item = group[index]
                    if (item.type == 2) {
                        orderFlagIndex = index
                        return@breaking
                    }
                }
            }
            // Without a type 2 row the entry is appended, so it lands at the last index.
            if (orderFlagIndex == -1) {
                group.add(newItem)
                notifyItemInserted(group.indexOf(newItem))
            }else {
                group.add(orderFlagIndex,newItem)
                notifyItemInserted(orderFlagIndex)
            }
        } else {
            // The existing row object is changed in place and then rebound; orderId is set neither
            // here nor on the new row above.
            group[snatchedIndex].also {
                it.id = item.userId
                it.time = item.lastMsgDate
                it.module = "message_chat"
                it.title = item.userName
                it.icon = ""
                it.content = "[源:${item.source}] ${item.lastMsg}"
            }
            notifyItemChanged(snatchedIndex)
        }
    }

    fun addUnSnatched(list: MutableList<IMOrderItem>) {
        // Same rules as in AdapterChatGroup. An empty list clears all type 1 rows with one range
        // notify from the first one's index; otherwise entries are prepended in reverse so their
        // order is kept.
        if (list.isEmpty()) {
            val removeList = group.filter {
                it.type == 1
            }
            var startIndex = -1
            var i = 0
            run breaking@{
                group.forEach {
                    if (it.type == 1) {
                        startIndex = i
                        return@breaking
                    } else {
                        i++
                    }
                }
            }
            group.removeAll(removeList)
            notifyItemRangeRemoved(startIndex,removeList.size)
            return
        }
        list.reversed().forEach { res ->
            val newItem = MessageGroupItem(1)
            newItem.id = res.userId
            newItem.time = res.lastMsgDate
            newItem.module = "message_chat"
            newItem.title = res.userName
            newItem.icon = ""
            newItem.orderId = res.orderId
            newItem.content = "[源:${res.source}] ${res.content}"
            group.add(0,newItem)
            notifyItemInserted(0)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup,type: Int): ViewHolderBaseMessage {
        // Type 1 uses the order layout; types 0 and 2 both use ViewHolderMessage.
        return if(type ==1) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_im_group_get_order,parent,false)
            ViewHolderMessageUnSnatched(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_im_group_item,parent,false)
            ViewHolderMessage(view)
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
        // Only type 1 rows get a click action, which removes that row at the position its holder
        // reports.
        if(vh is ViewHolderMessageUnSnatched) {
            vh.onClick { block ->
                group.removeAt(block.position)
                notifyItemRemoved(block.position)
            }
        }
    }
}
