/*
 * Binds a chat-group row with a take-order button, like the plain message variant. Here the
 * listener is a lambda with ItemOnClickBlock as its receiver, and the block carries no adapter
 * position. A tap requests the order through IMUtil, then runs the listener, then shows loading.
 */
package com.cylelor.dafang.homepages.message.chatgroup.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.homepages.message.bean.ItemOnClickBlock
import com.cylelor.dafang.homepages.message.bean.MessageGroupItem
import com.cylelor.dafang.homepages.message.viewholder.ViewHolderBaseMessage
import com.cylelor.dafang.utils.im.IMUtil

class ViewHolderChatGroupGetUnSnatched(itemView: View): ViewHolderBaseMessage(itemView) {

    /**
     * Set through onClick and null until then. It is invoked with an ItemOnClickBlock as receiver,
     * so the handler reads the item and context as members.
     */
    private var block: (ItemOnClickBlock.() -> Unit)? = null
    private val name: AppCompatTextView = itemView.findViewById(R.id.im_group_get_order_name)
    private val content: AppCompatTextView = itemView.findViewById(R.id.im_group_get_order_content)
    private val click: View = itemView.findViewById(R.id.im_group_get_order_btn)

    override fun setData(item: MessageGroupItem) {

        name.text = item.title
        content.text = item.content


        // Each bind replaces the listener so it captures the current item's orderId, title and id.
        click.setOnClickListener {
            IMUtil.getOrder(item.orderId, item.title, item.id)
            block?.invoke(
                ItemOnClickBlock(item, itemView.context)
            )
            (itemView.context as? BaseActivity)?.showLoading(true)
        }

    }

    override fun onClick(block: ItemOnClickBlock.() -> Unit) {
        this.block = block
    }
}
