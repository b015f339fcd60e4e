/*
 * Binds a tip row that shows only the message text, with no avatar or image handling, then
 * requests a layout pass for it.
 */
package com.cylelor.dafang.biz.message.viewholder

import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.cylelor.dafang.R
import com.cylelor.dafang.biz.message.bean.InvestMessageDTO

class ViewHolderInvestChatTips(itemView: View) : ViewHolderInvestBaseChat(itemView) {
    
    private val content = itemView.findViewById(R.id.chat_tips_content) as AppCompatTextView
    
    override fun setData(item: InvestMessageDTO) {
        content.text = item.msg
        content.requestLayout()
    }
}
