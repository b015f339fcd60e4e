/*
 * Keeps the chat-session list for a RecyclerView and patches its rows in place when a message is
 * sent or when a session is renamed, deleted or read. Each of these methods changes the backing
 * list and then calls notifyDataSetChanged, so every visible row rebinds. A long-click callback
 * stored by setOnLongClickListener is passed to each holder in onBindViewHolder, but only after
 * one has been set.
 */
package com.cylelor.dafang.biz.message.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.dafang.R
import com.cylelor.dafang.biz.message.bean.InvestMessageDTO
import com.cylelor.dafang.biz.message.viewholder.ViewHolderInvestChatGroup
import com.cylelor.dafang.networks.responses.RespInvestSessionList
import com.cylelor.dafang.networks.responses.RespInvestSessionRename
import com.cylelor.dafang.utils.StringUtil

class AdapterInvestChatGroup : RecyclerView.Adapter<ViewHolderInvestChatGroup>() {

    /**
     * setData copies references into this list, so the session objects are shared with the caller
     * and the methods below mutate them.
     */
    private var data = ArrayList<RespInvestSessionList.RespSessionListDTO>()
    private var listener: ((ViewHolderInvestChatGroup.OnLongClick) -> Unit)? = null

    fun setData(list: List<RespInvestSessionList.RespSessionListDTO>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }


    /**
     * The lambda has OnLongClick as its receiver; it is only stored here and reaches rows when
     * they are next bound.
     */
    fun setOnLongClickListener(l: ViewHolderInvestChatGroup.OnLongClick.() -> Unit) {
        listener = l
    }

    fun onSendMessage(dto: InvestMessageDTO) {
        // Every session whose id equals sessionId takes the message as its preview; if nothing
        // matches, the data stays unchanged but still refreshes.
        this.data.filter {
            it.id == dto.sessionId
        }.forEach { it ->
            it.lastMessage = dto
            it.lastMsg = dto.msg
            it.lastMsgTime = dto.sendTimeLong
            it.userHeader = StringUtil.getString(dto.url)
        }
        notifyDataSetChanged()
    }

    fun renameSession(dto: RespInvestSessionRename.RenameSessionDTO) {
        this.data.forEach {
            if (it.id == dto.id) {
                it.name = dto.name
            }
        }
        notifyDataSetChanged()
    }

    fun deleteSession(id: String) {
        this.data.removeAll { it.id == id }
        notifyDataSetChanged()
    }

    fun readMessage(id: String) {
        data.forEach {
            if (it.id == id) {
                // The unread count is kept as a string, so reading sets it to "0".
                it.count = "0"
            }
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderInvestChatGroup {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_im_chat_gourp_invest, null)
        return ViewHolderInvestChatGroup(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolderInvestChatGroup, position: Int) {
        val item = data[position]
        holder.setData(item)
        // The listener is reattached on each bind because holders are recycled across positions.
        listener?.let {
            holder.setListener(it)
        }
    }

}
