/*
 * Keeps the session list of the investment chat screen and applies session events to it in place:
 * a message sent, a rename, a delete and a read. Each event matches rows by id and edits or
 * removes every match. It then calls notifyDataSetChanged, so the whole list is rebound.
 */
package com.cylelor.crm.mobile.biz.message.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.biz.message.bean.InvestMessageDTO
import com.cylelor.crm.mobile.biz.message.viewholder.ViewHolderInvestChatGroup
import com.cylelor.crm.mobile.networks.responses.RespInvestSessionList
import com.cylelor.crm.mobile.networks.responses.RespInvestSessionRename
import com.cylelor.crm.mobile.utils.StringUtil

class AdapterInvestChatGroup : RecyclerView.Adapter<ViewHolderInvestChatGroup>() {

    private val data=ArrayList<RespInvestSessionList.RespSessionListDTO>()
    /**
     * Passed to each holder only when it is bound. Set it before items are shown, because rows
     * bound earlier keep what they had.
     */
    private var listener:((ViewHolderInvestChatGroup.OnLongClick)->Unit)?=null

    fun setData(list: List<RespInvestSessionList.RespSessionListDTO>){
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    fun setOnLongClickListener(onLongClick:(ViewHolderInvestChatGroup.OnLongClick)->Unit){
        this.listener=onLongClick
    }

    /**
     * Every session whose id equals message.sessionId takes this message as its latest one. If
     * nothing matches, nothing changes, but the list is still rebound.
     */
    fun onSendMessage(message:InvestMessageDTO){
        val temp=ArrayList<RespInvestSessionList.RespSessionListDTO>()
        data.forEach {
            if (it.id==message.sessionId){
                temp.add(it)
            }
        }
        temp.forEach {
            it.lastMessage=message
            it.lastMsg=message.msg
            it.lastMsgTime=message.sendTimeLong
            it.userHeader=StringUtil.getString(message.url)
        }
        notifyDataSetChanged()
    }

    fun renameSession(dto:RespInvestSessionRename.RenameSessionDTO){
        data.forEach {
            if (it.id==dto.id){
                it.name=dto.name
            }
        }
        notifyDataSetChanged()
    }

    fun deleteSession(id:String){
        // Removes every session with this id, not just the first.
        data.removeAll{
            it.id==id
        }
        notifyDataSetChanged()
    }

    fun readMessage(id:String){
        data.forEach {
            if (it.id==id){
                // count is held as a string, so it is reset to the text "0".
                it.count="0"
            }
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderInvestChatGroup {
        val contentView=LayoutInflater.from(parent.context).inflate(R.layout.view_im_chat_gourp_invest,null)
        return ViewHolderInvestChatGroup(contentView)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolderInvestChatGroup, position: Int) {
        holder.setData(data[position])
        listener?.apply {
            holder.setListener(this)
        }
    }
}
