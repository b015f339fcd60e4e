/*
 * Binds a message to a right-hand chat row. The avatar comes from the saved user's photo, not from
 * the message, and is drawn circle-cropped through Glide. When no photo exists, a default avatar
 * drawable is used instead. The text bubble shows the message and the image view stays hidden.
 */
package com.cylelor.dafang.biz.message.viewholder

import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.cylelor.dafang.R
import com.cylelor.dafang.biz.message.bean.InvestMessageDTO
import com.cylelor.dafang.persistent.SavedUser
import com.cylelor.dafang.widget.glide.GlideApp

class ViewHolderInvestChatRight(itemView: View) : ViewHolderInvestBaseChat(itemView) {
    
    private val content = itemView.findViewById(R.id.chat_right_content) as AppCompatTextView
    private val icon = itemView.findViewById(R.id.chat_right_icon) as AppCompatImageView
    private val image = itemView.findViewById(R.id.chat_right_image) as AppCompatImageView
    private val text = itemView.findViewById(R.id.chat_right_text) as View
    
    override fun setData(item: InvestMessageDTO) {
        val photo = SavedUser.get()?.info?.photo
        if (photo.isNullOrEmpty()) {
            icon.setImageResource(R.drawable.svg_avatar_default)
        } else {
            GlideApp
                .with(itemView.context)
                .load(SavedUser.get()?.info?.photo)
                .circleCrop()
                .into(icon)
        }
        // The image is hidden and the text shown on every bind, because a recycled holder may
        // carry either visibility state.
        image.visibility = View.GONE
        text.visibility = View.VISIBLE
        content.text = item.msg
        content.requestLayout()
    }
}
