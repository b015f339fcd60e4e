/*
 * Shows a group-chat message about an order nobody has taken yet, with the order's title and
 * content and a grab button. setData fills the text and sets the button's listener, and onClick
 * stores a callback. A tap asks IMUtil to grab the order, calls the callback and then shows the
 * activity's loading state.
 */
package com.cylelor.dafang.homepages.message.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.homepages.message.bean.ItemOnClickBlock
import com.cylelor.dafang.homepages.message.bean.MessageGroupItem
import com.cylelor.dafang.utils.im.IMUtil

/**
 * 发送给抢单群体中未被抢走的订单状态
 */
class ViewHolderMessageUnSnatched(itemView: View) : ViewHolderBaseMessage(itemView) {

    /**
     * 订单名称
     */
    private val name: AppCompatTextView = itemView.findViewById(R.id.im_group_get_order_name)

    /**
     * 订单内容
     */
    private val content: AppCompatTextView = itemView.findViewById(R.id.im_group_get_order_content)

    /**
     * 抢单按钮
     */
    private val click: View = itemView.findViewById(R.id.im_group_get_order_btn)

    /**
     * 点击事件回调
     */
    private var block: (ItemOnClickBlock.() -> Unit)? = null

    override fun setData(item: MessageGroupItem) {
        name.text = item.title
        content.text = item.content
        click.setOnClickListener {
            //开启抢单
            IMUtil.getOrder(item.orderId, item.title, item.id)
            // The callback is read at tap time, so one registered after setData still fires. With
            // none registered, the tap only starts the grab and shows loading.
            block?.invoke(ItemOnClickBlock(item, itemView.context))
            //抢单中
            (itemView.context as? BaseActivity)?.showLoading(true)
        }
    }

    override fun onClick(block: ItemOnClickBlock.() -> Unit) {
        this.block = block
    }


}
