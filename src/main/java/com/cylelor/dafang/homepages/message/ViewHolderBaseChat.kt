package com.cylelor.dafang.homepages.message

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Base holder for ChatItem rows. Each subclass binds one item in setData.
 */
abstract class ViewHolderBaseChat(itemView: View):RecyclerView.ViewHolder (itemView) {

    abstract fun setData(item: ChatItem)
}
