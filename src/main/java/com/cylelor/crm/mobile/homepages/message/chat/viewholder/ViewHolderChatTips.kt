/*
 * Shows a centred tip row, such as the time separators that AdapterChat inserts, by putting the
 * row's content into a single text view.
 */
package com.cylelor.crm.mobile.homepages.message.chat.viewholder

import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.homepages.message.bean.ChatItem
import com.cylelor.crm.mobile.homepages.message.viewholder.ViewHolderBaseChat

class ViewHolderChatTips(itemView: View) : ViewHolderBaseChat(itemView) {

    private val content: AppCompatTextView = itemView.findViewById(R.id.chat_tips_content)

    override fun setData(item: ChatItem) {
        // The text is replaced on every bind, and a layout request follows so the view is measured
        // for the new text.
        content.text = item.content
        content.requestLayout()
    }

}
