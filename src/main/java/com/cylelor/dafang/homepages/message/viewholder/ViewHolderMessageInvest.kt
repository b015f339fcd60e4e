/*
 * Binds a MessageGroupItem into the investor-chat row: the icon resolved from item.module, the
 * title, the content, time_2 and a count badge. A tap always opens the same investor chat group
 * route, with no params, whatever the item.
 */
package com.cylelor.dafang.homepages.message.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.cylelor.dafang.R
import com.cylelor.dafang.extensions.getMipmapResource
import com.cylelor.dafang.homepages.message.bean.MessageGroupItem
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.utils.RouterUtil

/**
 * The investor-chat row of the message centre: the latest session, its unread count, and a tap
 * that opens the investor chat list.
 */
class ViewHolderMessageInvest(itemView: View) : ViewHolderBaseMessage(itemView) {

    private val image: AppCompatImageView = itemView.findViewById(R.id.iv_user_head)
    private val name: AppCompatTextView = itemView.findViewById(R.id.im_group_invest_name)
    private val content: AppCompatTextView = itemView.findViewById(R.id.im_group_invest_content)
    private val time: AppCompatTextView = itemView.findViewById(R.id.im_group_invest_time)
    private val count: AppCompatTextView = itemView.findViewById(R.id.tv_count)

    override fun setData(item: MessageGroupItem) {
        // The icon is whatever mipmap resource getMipmapResource returns for item.module.
        image.setImageResource(itemView.context.getMipmapResource(item.module))
        name.text = item.title
        content.text = item.content
        time.text = item.time_2
        // The badge shows a count other than empty or "0".
        if (item.count.isNullOrEmpty() || item.count == "0") {
            // GONE rather than INVISIBLE, so a hidden badge takes no space in the row.
            count.visibility = View.GONE
        } else {
            count.visibility = View.VISIBLE
            count.text = item.count
        }
        itemView.setOnClickListener {
            // Each bind replaces the listener, so a recycled holder keeps only one.
            RouterUtil.go(RestConstants.nativeModuleURL(RouterUtil.ROUTER_ACTIVITY_MESSAGE_INVEST_CHAT_GROUP), itemView.context)
        }
    }
}
