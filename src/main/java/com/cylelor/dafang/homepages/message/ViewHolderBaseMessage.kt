package com.cylelor.dafang.homepages.message

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class ViewHolderBaseMessage(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun setData(item: MessageGroupItem)

    /**
     * By default the handler is ignored. Holders that support clicks override this to keep it.
     */
    open fun onClick(block: (ItemOnClickBlock) -> Unit){}
}
