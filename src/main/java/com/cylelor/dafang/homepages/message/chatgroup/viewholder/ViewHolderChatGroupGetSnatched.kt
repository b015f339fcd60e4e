/*
 * Binds a MessageGroupItem into a group row showing the icon, title, content and formatted time.
 * Clicks are forwarded to a block stored by onClick. The listener reads that block only when
 * tapped, so onClick may be called before or after setData.
 */
package com.cylelor.dafang.homepages.message.chatgroup.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.cylelor.dafang.R
import com.cylelor.dafang.extensions.getMipmapResource
import com.cylelor.dafang.homepages.message.bean.ItemOnClickBlock
import com.cylelor.dafang.homepages.message.bean.MessageGroupItem
import com.cylelor.dafang.homepages.message.viewholder.ViewHolderBaseMessage
import com.cylelor.dafang.widget.glide.GlideApp

class ViewHolderChatGroupGetSnatched(view: View) : ViewHolderBaseMessage(view) {

    /**
     * Stays null until onClick is called; until then taps on the row do nothing.
     */
    private var block: (ItemOnClickBlock.() -> Unit)? = null

    private val image = itemView.findViewById<AppCompatImageView>(R.id.im_group_icon)
    private val name = itemView.findViewById<AppCompatTextView>(R.id.im_group_name)
    private val content = itemView.findViewById<AppCompatTextView>(R.id.im_group_content)
    private val time = itemView.findViewById<AppCompatTextView>(R.id.im_group_time)

    override fun setData(item: MessageGroupItem) {
        // A non-empty icon is loaded by Glide and cropped to a circle. An empty icon falls back to
        // a mipmap chosen from item.module.
        if (item.icon.isNotEmpty()) {
            GlideApp
                .with(itemView.context)
                .load(item.icon)
                .circleCrop()
                .into(image)
        } else {
            image.setImageResource(getMipmapResource(itemView.context, item.module))
        }
        name.text = item.title
        content.text = item.content
        // Recomputed from item.time on each bind.
        time.text = item.time_2

        // The listener is replaced on each bind, so it captures the item now shown.
        itemView.setOnClickListener {
            block?.invoke(ItemOnClickBlock(item, itemView.context))
        }
    }

    override fun onClick(block: ItemOnClickBlock.() -> Unit) {
        this.block = block
    }
}
