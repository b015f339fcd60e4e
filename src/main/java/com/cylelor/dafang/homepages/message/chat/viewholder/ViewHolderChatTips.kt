/*
 * Shows a tip row's content as text, either a time the adapter formatted or the content of a
 * message whose category is neither "0" nor "10".
 */
package com.cylelor.dafang.homepages.message.chat.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.cylelor.dafang.R
import com.cylelor.dafang.homepages.message.bean.ChatItem
import com.cylelor.dafang.homepages.message.viewholder.ViewHolderBaseChat

class ViewHolderChatTips(itemView: View):ViewHolderBaseChat(itemView){
    private val content = itemView.findViewById<AppCompatTextView>(R.id.chat_tips_content)
    override fun setData(item: ChatItem) {
        content.text = item.content
        content.requestLayout()
    }
}
