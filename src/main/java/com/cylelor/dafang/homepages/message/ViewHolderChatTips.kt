/*
 * Shows a tips row by putting the item's content into a single text view.
 */
package com.cylelor.dafang.homepages.message

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.cylelor.dafang.R

class ViewHolderChatTips(itemView: View): ViewHolderBaseChat(itemView) {

    private val content: AppCompatTextView = itemView.findViewById(R.id.chat_tips_content)

    override fun setData(item: ChatItem) {
        content.text = item.content
        content.requestLayout()
    }
}
