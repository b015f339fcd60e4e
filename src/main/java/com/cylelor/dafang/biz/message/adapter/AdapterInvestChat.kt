/*
 * Holds a chat transcript in one list for a RecyclerView and inserts time-tip rows wherever two
 * neighbouring messages are more than five minutes apart. Each stored item carries a viewType set
 * by the method that adds it: 1 for the current user's messages, 0 for other people's messages,
 * and 2 for time tips. onCreateViewHolder maps 1 to the right-hand holder, 0 to the left-hand
 * holder, and any other value to the tips holder. addComment appends one message shown on the
 * right, addNewMessage appends incoming messages after dropping ones already shown, and addMessage
 * prepends older history.
 */
package com.cylelor.dafang.biz.message.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.dafang.R
import com.cylelor.dafang.biz.message.bean.InvestMessageDTO
import com.cylelor.dafang.biz.message.viewholder.ViewHolderInvestBaseChat
import com.cylelor.dafang.biz.message.viewholder.ViewHolderInvestChatLeft
import com.cylelor.dafang.biz.message.viewholder.ViewHolderInvestChatRight
import com.cylelor.dafang.biz.message.viewholder.ViewHolderInvestChatTips
import com.cylelor.dafang.persistent.SavedUser
import com.cylelor.dafang.utils.TimeUtil

import kotlin.math.abs

class AdapterInvestChat() : RecyclerView.Adapter<ViewHolderInvestBaseChat>() {

    /**
     * Tip rows sit in this list next to messages, so adapter positions and getSize count tips as
     * well as messages.
     */
    private val group = arrayListOf<InvestMessageDTO>()

    fun getSize(): Int {
        return group.size
    }

    fun addComment(comment: InvestMessageDTO) {
        // The gap is measured from the current time, not from the comment's own sendTimeLong; a
        // last item at t and now at t+360000 ms exceeds 300000 ms, so a tip showing the current
        // time goes in first.
        val now = System.currentTimeMillis()
        // A time tip row is inserted when more than five minutes passed since the last item
        if (group.isNotEmpty()) {
            if (abs(now - group.last().sendTimeLong) > (5 * 60 * 1000)) {
                val tips = InvestMessageDTO()
                tips.viewType = 2
                tips.msg = TimeUtil.getTimeChat(now)
                group.add(tips)
                notifyItemInserted(group.size - 1)
            }

        } else {
            // An empty transcript always starts with a time tip at position 0.
            val tips = InvestMessageDTO()
            tips.viewType = 2
            tips.msg = TimeUtil.getTimeChat(now)
            group.add(tips)
            notifyItemInserted(0)
        }
        // Forced to 1, so the comment always renders on the right regardless of its fromUserId.
        comment.viewType = 1
        group.add(comment)
        notifyItemInserted(group.size - 1)
    }

    fun addNewMessage(list: List<InvestMessageDTO>) {
        val newList = ArrayList<InvestMessageDTO>()
        // Advanced to each accepted message, so gaps are measured between consecutive new messages
        // as well as from the current tail.
        var last = group.lastOrNull()
        list.forEach {
            // Skip messages that are already shown
            var flag = true
            // Only group is searched, so the check compares against rows already in the list, not
            // against earlier entries of the same batch.
            for (element in group) {
                if (it.messageId == element.messageId) {
                    flag = false
                    break
                }
            }
            if (flag) {
                val prev = last
                if (prev != null) {
                    if (abs(it.sendTimeLong - prev.sendTimeLong) > (5 * 60 * 1000)) {
                        val tips = InvestMessageDTO()
                        tips.viewType = 2
                        // The tip shows the time of the message it precedes.
                        tips.msg = TimeUtil.getTimeChat(it.sendTimeLong)
                        newList.add(tips)
                    }
                } else {
                    val tips = InvestMessageDTO()
                    tips.viewType = 2
                    tips.msg = TimeUtil.getTimeChat(it.sendTimeLong)
                    newList.add(tips)
                }
                // Needs a saved user with info; the !! operators throw otherwise.
                if (it.fromUserId == SavedUser.get()!!.info!!.userId) {
                    it.viewType = 1
                } else {
                    it.viewType = 0
                }
                newList.add(it)
                last = it
            }
        }
        group.addAll(newList)
        // The start index is the old size; with nothing new the count is zero.
        notifyItemRangeInserted(group.size - newList.size, newList.size)

    }

    fun addMessage(list: List<InvestMessageDTO>) {
        val newList = ArrayList<InvestMessageDTO>()

        // Items are prepended, so the resulting order is reversed relative to the input list
        list.withIndex().forEach {
            if (it.index > 0) {
                // Input [A at 0, B at 400000 ms] gives newList [B, tip with A's time, A], because
                // each tip and then each value is inserted at index 0.
                if (abs(it.value.sendTimeLong - list[it.index - 1].sendTimeLong) > (5 * 60 * 1000)) {
                    val tips = InvestMessageDTO()
                    tips.viewType = 2
                    tips.msg = TimeUtil.getTimeChat(list[it.index - 1].sendTimeLong)
                    newList.add(0, tips)
                }
            }
            if (it.value.fromUserId == SavedUser.get()!!.info!!.userId) {
                it.value.viewType = 1
            } else {
                it.value.viewType = 0
            }
            newList.add(0, it.value)
        }


        // The batch goes in front of the existing rows with no messageId check and no tip between
        // it and the old first row.
        group.addAll(0, newList)
        notifyItemRangeInserted(0, newList.size)
    }

    override fun onCreateViewHolder(p0: ViewGroup, viewType: Int): ViewHolderInvestBaseChat {
        return when (viewType) {
            1 -> {
                ViewHolderInvestChatRight(
                    LayoutInflater.from(p0.context).inflate(R.layout.view_invest_chat_right, p0, false)
                )
            }
            0 -> {
                ViewHolderInvestChatLeft(
                    LayoutInflater.from(p0.context).inflate(R.layout.view_invest_chat_left, p0, false)
                )
            }
            else -> {
                ViewHolderInvestChatTips(
                    LayoutInflater.from(p0.context).inflate(R.layout.view_invest_chat_tips, p0, false)
                )
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return group[position].viewType
    }

    override fun getItemCount(): Int {
        return group.size
    }

    override fun onBindViewHolder(vh: ViewHolderInvestBaseChat, p1: Int) {
        // Every holder type receives the same DTO and renders it through setData.
        vh.setData(group[p1])
    }
}
