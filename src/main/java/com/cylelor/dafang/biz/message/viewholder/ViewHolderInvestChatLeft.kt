/*
 * Binds a message to a left-hand chat row. The avatar is loaded through Glide from the message's
 * url. When that url is null or empty, a bundled group head drawable is shown instead. The row
 * then shows the text bubble with the message and hides the image view.
 */
package com.cylelor.dafang.biz.message.viewholder

import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.cylelor.dafang.R
import com.cylelor.dafang.biz.message.bean.InvestMessageDTO
import com.cylelor.dafang.widget.glide.GlideApp

class ViewHolderInvestChatLeft(itemView: View) : ViewHolderInvestBaseChat(itemView) {
    
    private val content = itemView.findViewById(R.id.chat_left_content) as AppCompatTextView
    private val icon = itemView.findViewById(R.id.chat_left_icon) as AppCompatImageView
    private val image = itemView.findViewById(R.id.chat_left_image) as AppCompatImageView
    private val text = itemView.findViewById(R.id.chat_left_text) as View
    
    override fun setData(item: InvestMessageDTO) {
        if (item.url.isNullOrEmpty()) {
            // Clearing first cancels any pending Glide load into this reused view, so an earlier
            // url cannot later overwrite the fallback drawable.
            GlideApp.with(itemView.context).clear(icon)
            icon.setImageResource(R.drawable.ic_svg_invest_chat_group_head)
        } else {
            GlideApp
                .with(itemView.context)
                .load(item.url)
                .into(icon)
        }
        image.visibility = View.GONE
        text.visibility = View.VISIBLE
        content.text = item.msg
        content.requestLayout()
    }
}
