/*
 * Holds the rows of one investment chat for a RecyclerView. Each row is a left bubble from another
 * sender (viewType 0), a right bubble from the current user (1) or a time tip (2). addComment
 * appends a message sent here, addNewMessage appends incoming messages, and addMessage prepends
 * older history. Each adds a tip row where it finds a gap of more than five minutes, then reports
 * only the inserted range.
 */
package com.cylelor.crm.mobile.biz.message.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.biz.message.bean.InvestMessageDTO
import com.cylelor.crm.mobile.biz.message.viewholder.ViewHolderInvestBaseChat
import com.cylelor.crm.mobile.biz.message.viewholder.ViewHolderInvestChatLeft
import com.cylelor.crm.mobile.biz.message.viewholder.ViewHolderInvestChatRight
import com.cylelor.crm.mobile.biz.message.viewholder.ViewHolderInvestChatTips
import com.cylelor.crm.mobile.persistent.SavedUser
import com.cylelor.crm.mobile.utils.TimeUtil
import kotlin.math.abs

class AdapterInvestChat : RecyclerView.Adapter<ViewHolderInvestBaseChat>() {

    /**
     * Rows in display order, top to bottom. Tip rows are ordinary entries here, so every position
     * and size counts them.
     */
    private val group=ArrayList<InvestMessageDTO>()

    fun getSize():Int{
        return group.size
    }

    /**
     * The message is always shown on the right, whatever its fromUserId.
     */
    fun addComment(comment: InvestMessageDTO) {
        val now=System.currentTimeMillis()
        // a time tip (viewType 2) is inserted when messages are more than five minutes apart
        if (group.isNotEmpty()){
            val last=group.last()
            // The gap runs from the system clock, not from comment.sendTimeLong, to the last row,
            // which may itself be a tip. Example: last row at 10:00:00 and now at 10:06:00 gives
            // 360000 ms, which is above 300000, so a tip is added.
            val temp=abs(now-last.sendTimeLong)
            if (temp>5 * 60 * 1000){
                val msg=InvestMessageDTO()
                msg.viewType=2
                msg.msg= TimeUtil.getTimeChat(now)
                group.add(msg)
                notifyItemInserted(group.size-1)
            }
        }else{
            // An empty list always starts with a tip showing the current time.
            val msg=InvestMessageDTO()
            msg.viewType=2
            msg.msg= TimeUtil.getTimeChat(now)
            group.add(msg)
            notifyItemInserted(0)
        }
        comment.viewType = 1
        group.add(comment)
        notifyItemInserted(group.size - 1)
    }

    /**
     * Skips any message whose messageId is already in group and keeps the list order for the rest.
     */
    fun addNewMessage(list: MutableList<InvestMessageDTO>){
        val temp=ArrayList<InvestMessageDTO>()
        for (i in list){
            var exist=i.messageId in group.map { it.messageId }
            if (exist){
                continue
            }
            // Compares with the previous message of this batch, or with the adapter's last row for
            // the first accepted one. The tip shows the time of the message that follows it.
            val last=temp.lastOrNull() ?: group.lastOrNull()
            if (last!=null){
                val diff=abs(i.sendTimeLong-last.sendTimeLong)
                if (diff>5 * 60 * 1000){
                    val messageTemp=InvestMessageDTO()
                    messageTemp.viewType=2
                    messageTemp.msg= TimeUtil.getTimeChat(i.sendTimeLong)
                    temp.add(messageTemp)
                }
            }else{
                val messageTemp=InvestMessageDTO()
                messageTemp.viewType=2
                messageTemp.msg= TimeUtil.getTimeChat(i.sendTimeLong)
                temp.add(messageTemp)
            }
            val fromUserId=i.fromUserId
            // Throws if there is no saved user or its info is null.
            val userId=SavedUser.get()!!.info!!.userId
            if (fromUserId==userId){
                i.viewType=1
            }else{
                i.viewType=0
            }
            temp.add(i)
        }
        group.addAll(temp)
        // The start is the old size. A batch made only of duplicates gives a range of zero.
        notifyItemRangeInserted(group.size-temp.size,temp.size)
    }

    /**
     * Each item goes to index 0 of temp, so the batch is reversed. A newest-first list therefore
     * ends up oldest-first above the existing rows.
     */
    fun addMessage(list: MutableList<InvestMessageDTO>) {
        val temp = ArrayList<InvestMessageDTO>()
        list.forEachIndexed { index, investMessageDTO ->
            if (index > 0) {
                // Only neighbours within list are compared, so the top prepended row gets no tip.
                // Example: list [A, B] more than five minutes apart becomes [B, tip, A], and the
                // tip shows A's time.
                val diff = abs(investMessageDTO.sendTimeLong - list[index - 1].sendTimeLong)
                if (diff > 5 * 60 * 1000) {
                    val messageTemp = InvestMessageDTO()
                    messageTemp.viewType = 2
                    messageTemp.msg = TimeUtil.getTimeChat(list[index - 1].sendTimeLong)
                    temp.add(0, messageTemp)
                }
            }
            val fromUserId = investMessageDTO.fromUserId
            val userId = SavedUser.get()!!.info!!.userId
            if (fromUserId == userId) {
                investMessageDTO.viewType = 1
            } else {
                investMessageDTO.viewType = 0
            }
            temp.add(0, investMessageDTO)
        }
        group.addAll(0, temp)
        notifyItemRangeInserted(0,temp.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderInvestBaseChat {
        val vh = when(viewType){
            0->{
                val contentView=LayoutInflater.from(parent.context).inflate(R.layout.view_invest_chat_left,parent,false)
                ViewHolderInvestChatLeft(contentView)
            }
            1->{
                val contentView=LayoutInflater.from(parent.context).inflate(R.layout.view_invest_chat_right,parent,false)
                ViewHolderInvestChatRight(contentView)
            }
            else->{
                val contentView=LayoutInflater.from(parent.context).inflate(R.layout.view_invest_chat_tips,parent,false)
                ViewHolderInvestChatTips(contentView)
            }
        }
        return vh
    }

    override fun getItemViewType(position: Int): Int {
        return group[position].viewType
    }

    override fun getItemCount(): Int {
        return group.size
    }

    override fun onBindViewHolder(vh: ViewHolderInvestBaseChat, position: Int) {
        vh.setData(group[position])
    }
}
