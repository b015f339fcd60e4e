/*
 * Shows one group message that offers an order to take, with its title and content. Tapping the
 * button calls IMUtil.getOrder with the item's orderId, title and id, then notifies the registered
 * callback and, when hosted in a BaseActivity, shows its loading indicator.
 */
package com.cylelor.crm.mobile.homepages.message.viewholder

import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.baseutils.BaseActivity
import com.cylelor.crm.mobile.homepages.message.bean.ItemOnClickBlock
import com.cylelor.crm.mobile.homepages.message.bean.MessageGroupItem
import com.cylelor.crm.mobile.utils.im.IMUtil

class ViewHolderMessageUnSnatched(itemView: View) : ViewHolderBaseMessage(itemView) {

    private val name: AppCompatTextView = itemView.findViewById(R.id.im_group_get_order_name)
    private val content: AppCompatTextView = itemView.findViewById(R.id.im_group_get_order_content)
    private val click: View = itemView.findViewById(R.id.im_group_get_order_btn)
    /**
     * Stays null until onClick registers a callback. A tap before that still calls IMUtil.getOrder
     * but notifies no one.
     */
    private var block: ((ItemOnClickBlock) -> Unit)? = null

    override fun setData(item: MessageGroupItem) {
        name.text = item.title
        content.text = item.content
        // The listener is replaced on each setData, so a recycled holder always acts on the item
        // it shows now.
        click.setOnClickListener {
            IMUtil.getOrder(item.orderId, item.title, item.id)
            block?.invoke(ItemOnClickBlock(item, itemView.context))
            if (itemView.context is BaseActivity) {
                (itemView.context as BaseActivity).showLoading(true)
            }
        }
    }

    override fun onClick(block: (ItemOnClickBlock) -> Unit) {
        this.block = block
    }

}
