/*
 * Base holder for chat rows; each subclass fills its view from a ChatItem in setData.
 */
package com.cylelor.dafang.homepages.message.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.dafang.homepages.message.bean.ChatItem

abstract class ViewHolderBaseChat(itemView: View):RecyclerView.ViewHolder (itemView) {

    abstract fun setData(item: ChatItem)
}
