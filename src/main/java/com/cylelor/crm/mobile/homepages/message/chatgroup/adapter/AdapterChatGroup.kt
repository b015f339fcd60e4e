/*
 * Holds the chat group rows in one list, kept as two blocks: type 1 rows at the front and type 0
 * rows, keyed by user id, after them. addUnSnatched prepends type 1 rows or clears them all.
 * diffSnatched updates or inserts type 0 rows right after the type 1 block, and removeSnatched
 * drops one type 0 row. Each list change is paired with the matching notifyItem call so the
 * RecyclerView stays in step. The row type also serves as the view type, choosing the holder's
 * layout and what its click does.
 */
package com.cylelor.crm.mobile.homepages.message.chatgroup.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.homepages.message.bean.MessageGroupItem
import com.cylelor.crm.mobile.homepages.message.chatgroup.viewholder.ViewHolderChatGroupGetSnatched
import com.cylelor.crm.mobile.homepages.message.chatgroup.viewholder.ViewHolderChatGroupGetUnSnatched
import com.cylelor.crm.mobile.homepages.message.viewholder.ViewHolderBaseMessage
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.networks.models.IMOrderItem
import com.cylelor.crm.mobile.utils.RouterUtil
import com.calnonex.slothrestme.SlothGson

class AdapterChatGroup : RecyclerView.Adapter<ViewHolderBaseMessage>() {

    /**
     * Backing list for every position and view type; it is only changed inside this class, each
     * time followed by a notify call.
     */
    private val group = mutableListOf<MessageGroupItem>()

    /**
     * Removes only the first type 0 row whose id equals userId; type 1 rows with that id stay, and
     * an unmatched id changes nothing.
     */
    fun removeSnatched(userId: String) {
        var index = -1
        for (i in group.indices) {
            if (group[i].type == 0 && userId == group[i].id) {
                index = i
                break
            }
        }
        if (index >= 0) {
            group.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    fun diffSnatched(list: List<IMOrderItem>) {
        // Walking the list backwards while inserting new rows at the same slot keeps them in the
        // list's own order. For example, with no type 1 rows, [A, B] inserts B at 0 and then A at
        // 0, giving [A, B].
        for (b in list.asReversed()) {
            var index = -1
            // Matches a type 0 row by user id; a match is replaced in place by the new type 0
            // row.
            for ((i, item) in group.withIndex()) {
                if (item.type == 0 && b.userId == item.id) {
                    index = i
                    break
                }
            }
            // A fresh item is built in both branches, so a match is replaced whole. Its content is
            // the bracketed source label followed by lastMsg.
            val item = MessageGroupItem(type = 0)
            item.id = b.userId
            item.time = b.lastMsgDate
            item.module = "message_chat"
            item.title = b.userName
            item.icon = ""
            item.orderId = b.orderId
            item.source = b.source
            item.content = "["+"源:${b.source}"+"] ${b.lastMsg}"

            if (index == -1) {
                //没有找该用户的客户聊天信息，添加
                var lastSnatched = -1
                // Scans from the end for the last type 1 row. After previous() returns the element
                // at k, nextIndex() is k, so the new row goes at k + 1, or at 0 when no type 1 row
                // exists. Example: rows [U0, U1, S0] give lastSnatched 1 and insertion at 2.
                group.listIterator(group.size).run {
                    while (hasPrevious()) {
                        val tempGroup = previous()
                        if (tempGroup.type == 1) {
                            lastSnatched = nextIndex()
                            break
                        }
                    }
                }
                group.add(lastSnatched + 1, item)
                notifyItemInserted(lastSnatched + 1)
            } else {
                group[index] = item
                notifyItemChanged(index)
            }
        }
    }

    /**
     * A non-empty list is prepended without removing earlier type 1 rows; only an empty list
     * clears them.
     */
    fun addUnSnatched(list: List<IMOrderItem>) {
        if (list.isEmpty()) {
            //列表是空的，清空待抢
            val unSnatched = group.mapNotNull {
                if (it.type == 1) {
                    it
                } else null
            }
            // The single range notification relies on the type 1 rows being contiguous from
            // firstIndex, which holds while they are only ever added at the front.
            var firstIndex = -1
            for ((i, item) in group.withIndex()) {
                if (item.type == 1) {
                    firstIndex = i
                    break
                }
            }
            group.removeAll(unSnatched)
            notifyItemRangeRemoved(firstIndex, unSnatched.size)
        }
        // Reversed iteration with insertion at 0 puts the list at the top in its original order.
        // Here content uses i.content rather than lastMsg.
        for (i in list.asReversed()) {
            val item = MessageGroupItem(type = 1)
            item.id = i.userId
            item.time = i.lastMsgDate
            item.module = "message_chat"
            item.title = i.userName
            item.icon = ""
            item.orderId = i.orderId
            item.source = i.source
            item.content = "["+"源:${i.source}"+"] ${i.content}"
            group.add(0, item)
            notifyItemInserted(0)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBaseMessage {
        // View type 1 gets the order-grab layout; 0 and any other value fall to the chat item
        // layout.
        return when (viewType) {
            1 -> ViewHolderChatGroupGetUnSnatched(LayoutInflater.from(parent.context).inflate(R.layout.view_im_group_get_order, parent, false))
            else -> ViewHolderChatGroupGetSnatched(LayoutInflater.from(parent.context).inflate(R.layout.view_im_group_item, parent, false))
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
        when (holder) {
            is ViewHolderChatGroupGetUnSnatched -> {
                holder.onClick {
                    // The index is looked up at click time because removals or inserts after
                    // binding can shift the position; an element no longer in the list is ignored.
                    val index = group.indexOf(element)
                    if (index >= 0) {
                        group.remove(element)
                        notifyItemRemoved(index)
                    }
                }
            }
            is ViewHolderChatGroupGetSnatched -> {
                holder.onClick {
                    // Opens the same detail route, with the same title and id keys, as the
                    // activity's snatch handler.
                    RouterUtil.go(RestConstants.nativeModuleURL("/modules/chat/detail"), context, SlothGson.toJson(hashMapOf(
                            "title" to element.title,
                            "id" to element.id)))
                }
            }
        }
    }
}
