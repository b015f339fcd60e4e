/*
 * Keeps an ordered list of chat rows for a RecyclerView and picks one of three holders for each
 * row from its type. Rows arrive in three ways: addMessage prepends a page of IMChatItem history,
 * addNewMessage appends IMNewMessageItem updates that are not yet shown, and addComment appends
 * text the local user just typed. The two server paths turn items into ChatItem by the same
 * category and sender rules. All three insert a time tip where neighbouring messages are more than
 * 300000 ms (5*60*1000) apart, and each change to group is followed by a notify call for the same
 * range.
 */
package com.cylelor.dafang.homepages.message.chat.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.dafang.R
import com.cylelor.dafang.homepages.message.bean.ChatItem
import com.cylelor.dafang.homepages.message.chat.viewholder.ViewHolderChatLeft
import com.cylelor.dafang.homepages.message.chat.viewholder.ViewHolderChatRight
import com.cylelor.dafang.homepages.message.chat.viewholder.ViewHolderChatTips
import com.cylelor.dafang.homepages.message.viewholder.ViewHolderBaseChat
import com.cylelor.dafang.networks.models.IMChatItem
import com.cylelor.dafang.networks.models.IMNewMessageItem
import com.cylelor.dafang.utils.TimeUtil
import com.cylelor.dafang.utils.im.IMUtil
import kotlin.math.abs

// View types: 0 = left (received), 1 = right (sent), 2 = tips (time or system notice)
class AdapterChat:RecyclerView.Adapter<ViewHolderBaseChat>(){
    /**
     * Rows in display order; indexes here are adapter positions, so each add must be paired with a
     * notify call for exactly the inserted range.
     */
    private val group: MutableList<ChatItem> = mutableListOf()


    /**
     * Any view type other than 0 or 1 falls through to the tips layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderBaseChat {
        return when(viewType){
            0 ->{
                val inflate = LayoutInflater.from(parent.context).inflate(R.layout.view_chat_message_left, parent, false)
                ViewHolderChatLeft(inflate)
            }
            1 ->{
                val inflate = LayoutInflater.from(parent.context).inflate(R.layout.view_chat_message_right, parent, false)
                ViewHolderChatRight(inflate)

            }else ->{
                val inflate = LayoutInflater.from(parent.context).inflate(R.layout.view_chat_message_tips, parent, false)
                ViewHolderChatTips(inflate)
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

    // Prepends older history; a time tip is inserted where messages are more than five minutes apart
    fun addMessage(list:List<IMChatItem>){
        val addList: MutableList<ChatItem> = mutableListOf()
        val imUserInfo = IMUtil.imUserInfo
        // With no IM user info, nothing is added and no notification is sent.
        if(imUserInfo!=null){
            // Each message is inserted at index 0 of addList, so the block ends up in the reverse
            // of list's order. The tip for a gap goes in just before the current message, so it
            // sits between the pair and shows the time of list[index-1], which is the row right
            // after it.
            list.forEachIndexed { index, it ->
                if(index > 0){
                    // Strict comparison: messages 400000 ms apart get a tip, but messages exactly
                    // 300000 ms apart do not. The first entry of list is not compared with
                    // anything, including rows already in group.
                    if(abs(it.createDate - list[index-1].createDate)>5*60*1000){
                        addList.add(0, ChatItem().apply {
                            type = 2
                            content = TimeUtil.getTimeChat(list[index-1].createDate)
                        })
                    }
                }

                addList.add(0, ChatItem().apply {
                    this.id = it.id
                    this.orderId = it.orderId
                    this.createDate = it.createDate
                    this.fromId = it.fromId
                    this.toId = it.toId
                    this.category = it.category
                    this.content = it.content
                    this.messageType = it.type
                    // Category "0" goes to the sent side when fromId matches the current staffId
                    // and to the received side otherwise. Category "10" always goes to the sent
                    // side, and any other category becomes a tip row showing its content.
                    if(it.category == "0"){
                        if(imUserInfo.staffId == it.fromId){
                            this.type = 1
                        }else{
                            type = 0
                        }
                    }else if(it.category == "10"){
                        this.type = 1
                    }else {
                        this.type = 2
                    }
                })
            }
            // The whole block goes in at position 0, so every existing row shifts down by
            // addList.size.
            group.addAll(0,addList)
            notifyItemRangeInserted(0,addList.size)
        }

    }
    // Appends new messages that are not already shown
    fun addNewMessage(list:List<IMNewMessageItem>){
        val addList: MutableList<ChatItem> = mutableListOf()
        val imUserInfo = IMUtil.imUserInfo
        if(imUserInfo!=null){
            list.forEachIndexed { _, item ->
                val findLast = group.any {
                    it.id == item.id
                }
                if(!findLast){
                    val prev = addList.lastOrNull() ?: group.lastOrNull()
                    if(prev != null){
                        // The gap is measured against the previous message of this batch, or
                        // against the last shown item for the first one. Only the first item of a
                        // batch arriving while group is empty gets a tip unconditionally.
                        if(abs(item.createDate - prev.createDate)>5*60*1000){
                            addList.add(ChatItem().apply {
                                type = 2
                                content = TimeUtil.getTimeChat(item.createDate)
                            })
                        }
                    }else{
                        addList.add(ChatItem().apply {
                            type = 2
                            content = TimeUtil.getTimeChat(item.createDate)
                        })
                    }

                    addList.add(ChatItem().apply {
                        this.id = item.id
                        this.orderId = item.orderId
                        this.createDate = item.createDate
                        this.fromId = item.fromId
                        this.toId = item.toId
                        this.category = item.category
                        this.content = item.content
                        this.messageType = item.type
                        if(item.category == "0"){
                            if(imUserInfo.staffId == item.fromId){
                                this.type = 1
                            }else{
                                type = 0
                            }
                        }else if(item.category == "10"){
                            this.type = 1
                        }else {
                            this.type = 2
                        }
                    })
                }

            }
            group.addAll(addList)
            // Start of the appended block: with 10 rows before and 3 added, group.size is 13 and
            // the range starts at 10.
            notifyItemRangeInserted(group.size - addList.size,addList.size)
        }
    }
    /**
     * Shows text the local user just sent right away, on the sent side and stamped with the
     * current time; no id is set on the row.
     */
    fun addComment(content:String){
        val currentMillis = System.currentTimeMillis()
        // A tip goes in first when the last row is more than five minutes older than now, or when
        // the list is empty, so an empty chat always opens with a time row.
        if(group.isNotEmpty()){
            if(abs(currentMillis - group.last().createDate)>5*60*1000){
                group.add(ChatItem().also {
                    it.type = 2
                    it.content = TimeUtil.getTimeChat(currentMillis)
                })
                notifyItemInserted(group.size-1)
            }
        }else{
            group.add(ChatItem().also {
                it.type = 2
                it.content = TimeUtil.getTimeChat(currentMillis)
            })
            notifyItemInserted(0)
        }


        // messageType "0" rather than "1" makes the holders render this row as text.
        group.add(ChatItem().also {
            it.content = content
            it.type = 1
            it.createDate = currentMillis
            it.messageType = "0"
        })
        notifyItemInserted(group.size-1)

    }

}
