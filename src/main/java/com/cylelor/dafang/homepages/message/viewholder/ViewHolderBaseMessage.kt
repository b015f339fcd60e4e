/*
 * Base holder for message group rows: subclasses must bind a MessageGroupItem and may accept a
 * click block.
 */
package com.cylelor.dafang.homepages.message.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.dafang.homepages.message.bean.ItemOnClickBlock
import com.cylelor.dafang.homepages.message.bean.MessageGroupItem

abstract class ViewHolderBaseMessage(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun setData(item: MessageGroupItem)

    /**
     * The default ignores the block, so a holder that does not override it never reports clicks.
     */
    open fun onClick(block: ItemOnClickBlock.() -> Unit){}
}
