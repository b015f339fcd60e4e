/*
 * Keeps one flat list of message rows in two groups: type 1 rows (unsnatched, order layout) at the
 * top and type 0 rows (snatched, chat layout) after them. addUnSnatched replaces the whole top
 * group, diffSnatched updates or inserts snatched rows keyed by user id, and removeSnatched drops
 * one of them. Each method changes the list and then sends the matching position-level
 * notification. A row's type field is its view type, which picks the layout and holder.
 */
package com.cylelor.dafang.homepages.message.chatgroup.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.dafang.R
import com.cylelor.dafang.homepages.message.bean.MessageGroupItem
import com.cylelor.dafang.homepages.message.chatgroup.viewholder.ViewHolderChatGroupGetSnatched
import com.cylelor.dafang.homepages.message.chatgroup.viewholder.ViewHolderChatGroupGetUnSnatched
import com.cylelor.dafang.homepages.message.viewholder.ViewHolderBaseMessage
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.models.IMOrderItem
import com.cylelor.dafang.utils.RouterUtil
import com.calnonex.slothrestme.SlothGson

class AdapterChatGroup: RecyclerView.Adapter<ViewHolderBaseMessage>() {

    /**
     * Indexes in this list are adapter positions, so each change must be followed by a
     * notification at the same index.
     */
    private val group: MutableList<MessageGroupItem> = mutableListOf()

    /**
     * Only the first type 0 row with this id is removed; type 1 rows with the same id stay, and no
     * match does nothing.
     */
    fun removeSnatched(userId: String) {
        var index = -1
        loop@ for (i in group) {
            if (i.type == 0) {
                if (userId == i.id) {
                    index = group.indexOf(i)
                    break@loop
                }
            }
        }
        if (index >= 0) {
            group.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    fun diffSnatched(list: List<IMOrderItem>) {
        // Walking the list backwards with a fixed insertion point keeps new rows in list order:
        // inserting [a, b] into [U] gives [U, b] and then [U, a, b].
        for (i in list.asReversed()) {
            var index = -1
            loop@ for (j in group) {
                // Only type 0 rows are matched, by user id. A match is replaced in place and keeps its
                // position.
                if (j.type == 0 && i.userId == j.id) {
                    index = group.indexOf(j)
                    break@loop
                }
            }
            val item = MessageGroupItem(0)
            item.id = i.userId
            item.time = i.lastMsgDate
            item.module = "message_chat"
            item.title = i.userName
            item.icon = ""
            item.orderId = i.orderId
            item.source = i.source
            // Snatched rows show the source followed by lastMsg, while unsnatched rows use
            // content.
            item.content = "[源:${i.source}] ${i.lastMsg}"
            if (index == -1) {
                // new snatched items go right after the last unsnatched one
                var indexx = -1
                // For [U, U, S], previous() first returns S, then the type 1 row at index 1, so
                // nextIndex() is 1 and the item goes in at 2. With no type 1 rows, indexx stays -1
                // and the item goes in at 0.
                val iterator = group.listIterator(group.size)
                while (iterator.hasPrevious()) {
                    if (iterator.previous().type == 1) {
                        indexx = iterator.nextIndex()
                        break
                    }
                }
                group.add(indexx + 1, item)
                notifyItemInserted(indexx + 1)
            } else {
                // A matched row is replaced by a new item built from the incoming data, not
                // updated field by field.
                group[index] = item
                notifyItemChanged(index)
            }
        }
    }

    fun addUnSnatched(list: List<IMOrderItem>) {
        // A new list replaces every unsnatched row shown. Those rows are contiguous from the first
        // one found, so one range notification covers them.
        val list1 = group.filter { 1 == it.type }.toList()
        var index = -1
        loop@ for (i in group) {
            if (1 == i.type) {
                index = group.indexOf(i)
                break@loop
            }
        }
        group.removeAll(list1)
        notifyItemRangeRemoved(index, list1.size)

        // Inserting each item at 0 in reverse leaves the top rows in the list's own order.
        for (i in list.asReversed()) {
            val item = MessageGroupItem(1)
            item.id = i.userId
            item.time = i.lastMsgDate
            item.module = "message_chat"
            item.title = i.userName
            item.icon = ""
            item.orderId = i.orderId
            item.source = i.source
            item.content = "[源:${i.source}] ${i.content}"
            group.add(0, item)
            notifyItemInserted(0)
        }
    }


    /**
     * A view type of 1 gets the order layout; any other value, including 0, gets the chat item
     * layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBaseMessage {
        return if (viewType == 1) {
            val inflate = LayoutInflater.from(parent.context).inflate(R.layout.view_im_group_get_order, parent,false)
            ViewHolderChatGroupGetUnSnatched(inflate)
        } else {
            val inflate = LayoutInflater.from(parent.context).inflate(R.layout.view_im_group_item, parent,false)
            ViewHolderChatGroupGetSnatched(inflate)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return group[position].type
    }

    override fun getItemCount(): Int {
        return group.size
    }

    override fun onBindViewHolder(holder: ViewHolderBaseMessage, position: Int) {
        holder.setData(group[position])
        when(holder) {
            is ViewHolderChatGroupGetUnSnatched -> holder.onClick {
                // The index is looked up from the element at click time rather than taken from the
                // bound position, because inserts and removals may have moved the row since
                // binding; -1 means it is already gone.
                val indexOf = group.indexOf(element)
                if (indexOf >= 0) {
                    group.remove(element)
                    notifyItemRemoved(indexOf)
                }
            }
            is ViewHolderChatGroupGetSnatched -> holder.onClick {
                // These are the same title and id keys the activity sends when it opens the chat
                // detail screen after a snatch.
                val param = hashMapOf<String, Any>().apply {
                    this["title"] = element.title
                    this["id"] = element.id
                }
                RouterUtil.go(RestConstants.nativeModuleURL("/modules/chat/detail"), context, SlothGson.toJson(param))
            }
        }
    }
}
