/*
 * Keeps the rows of a chat list in one mutable list and reports each change to the RecyclerView
 * with the matching fine-grained notify call. addUnSnatched keeps type 1 rows as a block at the
 * top. diffSnatched adds or replaces type 0 rows below that block, and removeSnatched removes
 * them, matching each by user id. getItemViewType returns the row's type, so onCreateViewHolder
 * and onBindViewHolder choose the holder and the click action from it.
 */
package com.cylelor.dafang.homepages.message

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.dafang.R
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.models.IMOrderItem
import com.cylelor.dafang.utils.RouterUtil
import com.calnonex.slothrestme.SlothGson

class AdapterChatGroup : RecyclerView.Adapter<ViewHolderBaseMessage>(){
    /**
     * Rows in display order; every index passed to a notify call is an index into this list.
     */
    private val group = mutableListOf<MessageGroupItem>()

    /**
     * Removes only the first type 0 row whose id equals userId; nothing happens when no row
     * matches.
     */
    fun removeSnatched(userId: String) {
        var position = -1
        var i = 0
        run breaking@{
            group.forEach {
                if(it.type == 0 && userId == it.id) {
                    position = i
                    return@breaking
                }else {
                    i++
                }
            }
        }
        if (position >= 0) {
            group.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    fun diffSnatched(list: MutableList<IMOrderItem>) {
        // The list is walked backwards, so when several new rows go into the same slot, the first
        // entry of list ends up highest.
        list.reversed().forEach { res ->
            var position = -1
            run breaking@{
                // Only type 0 rows are matched, by user id.
                group.forEachIndexed{ index, item ->
                    if(item.type == 0 && res.userId == item.id) {
                        position = index
                        return@breaking
                    }
                }
            }
            val newItem = MessageGroupItem(0)
            newItem.id = res.userId
            newItem.time = res.lastMsgDate
            newItem.module = "message_chat"
            newItem.title = res.userName
            newItem.icon = ""
            newItem.orderId = res.orderId
            newItem.content = "[源:${res.source}] ${res.lastMsg}"
            if (position == -1) {
                // New items go right after the last unsnatched (type 1) item
                var lastIndex = -1
                group.listIterator(group.size).let { iter ->
                    while (iter.hasPrevious()) {
                        val p = iter.previous()
                        if (p.type == 1) {
                            // After previous() returns p, nextIndex() is p's own index. For rows
                            // of types [1,1,0], the walk passes index 2 and stops at index 1, so
                            // the new row goes to index 2. With no type 1 row, lastIndex stays -1
                            // and the row goes to index 0.
                            lastIndex = iter.nextIndex()
                            break
                        }
                    }
                }
                group.add(lastIndex+1, newItem)
                notifyItemInserted(lastIndex+1)
            } else {
                // A matched row is replaced by a new object at the same index, so only a change is
                // notified.
                group[position] = newItem
                notifyItemChanged(position)
            }
        }
    }

    fun addUnSnatched(list: MutableList<IMOrderItem>) {
        // An empty list clears every type 1 row. The range notify uses the first such index and
        // the count, which matches the removal only while those rows sit together.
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
        // Each entry is put at index 0 in reverse order, so list order is kept: [a, b] gives a at
        // 0 and b at 1, above any rows already there, including earlier type 1 rows.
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

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): ViewHolderBaseMessage {
        // Type 1 gets the order layout; every other type gets the chat item layout.
        return if(type ==1) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_im_group_get_order,parent,false)
            ViewHolderChatGroupGetUnSnatched(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_im_group_item,parent,false)
            ViewHolderChatGroupGetSnatched(view)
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
        if(vh is ViewHolderChatGroupGetUnSnatched) {
            // The clicked type 1 row is dropped at the position its holder reports.
            vh.onClick { block ->
                group.removeAt(block.position)
                notifyItemRemoved(block.position)
            }
        }else if(vh is ViewHolderChatGroupGetSnatched){
            // Opens the chat detail module, passing the row's title and id as a JSON map.
            vh.onClick { block ->
                RouterUtil.go(RestConstants.nativeModuleURL("/modules/chat/detail"),block.context,
                        SlothGson.toJson(hashMapOf("title" to block.item.title,"id" to block.item.id)))
            }
        }
    }
}
