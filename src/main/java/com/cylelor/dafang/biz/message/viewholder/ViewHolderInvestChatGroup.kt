package com.cylelor.dafang.biz.message.viewholder

import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.cylelor.dafang.R
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.responses.RespInvestSessionList.RespSessionListDTO
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.TimeUtil
import com.cylelor.dafang.widget.glide.GlideApp
import com.calnonex.slothrestme.SlothGson

class ViewHolderInvestChatGroup(itemView: View) : RecyclerView.ViewHolder(itemView) {
    
    /**
     * Long-press payload holding the session row and the view passed as archer, which is the name
     * label here.
     */
    class OnLongClick(val data: RespSessionListDTO, val archer: View)
    
    private val icon = itemView.findViewById(R.id.iv_user_head) as AppCompatImageView
    private val name = itemView.findViewById(R.id.im_group_invest_name) as AppCompatTextView
    private val content = itemView.findViewById(R.id.im_group_invest_content) as AppCompatTextView
    private val time = itemView.findViewById(R.id.im_group_invest_time) as AppCompatTextView
    private val count = itemView.findViewById(R.id.tv_count) as AppCompatTextView
    
    /**
     * Null until setListener is called. Until then a long press is still consumed but does
     * nothing.
     */
    private var listener: ((OnLongClick) -> Unit)? = null
    
    fun setListener(l: (OnLongClick) -> Unit) {
        this.listener = l
    }
    
    fun setData(item: RespSessionListDTO) {
        if (item.userHeader.isNullOrEmpty().not()) {
            GlideApp
                .with(itemView.context)
                .load(item.userHeader)
                .circleCrop()
                .into(icon)
        } else {
            GlideApp.with(itemView.context).clear(icon)
        }
        name.text = item.name
        content.text = item.lastMsg
        time.text = TimeUtil.getTime(item.lastMsgTime)
        // The badge shows only for a non-empty count other than "0". Otherwise it is hidden, which
        // also clears a badge left by a recycled row.
        if (item.count.isNullOrEmpty().not() && item.count != "0") {
            count.visibility = View.VISIBLE
            count.text = item.count
        } else {
            count.visibility = View.GONE
        }
        
        // Opens the interest chat screen, passing the session id and name as a JSON string.
        itemView.setOnClickListener {
            val data: MutableMap<String, Any?> = mutableMapOf()
            data["id"] = item.id
            data["title"] = item.name
            RouterUtil.go(
                RestConstants.nativeModuleURL("/modules/message/interestChat"),
                itemView.context,
                SlothGson.toJson(data)
            )
        }
    
        itemView.setOnLongClickListener {
            listener?.invoke(OnLongClick(item, name))
            // Returning true consumes the long press so the click listener does not also fire.
            return@setOnLongClickListener true
        }
    }
    
}
