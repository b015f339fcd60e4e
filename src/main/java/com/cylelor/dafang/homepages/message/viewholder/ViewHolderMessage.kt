/*
 * Binds one message-group row by showing the icon, title, content and time, and by setting a tap
 * handler that routes by item type. Each setData call rewrites every view and replaces the
 * listener, so a recycled holder shows and acts on only the latest item.
 */
package com.cylelor.dafang.homepages.message.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.cylelor.dafang.R
import com.cylelor.dafang.extensions.getMipmapResource
import com.cylelor.dafang.home.HomeActivity
import com.cylelor.dafang.homepages.message.bean.MessageGroupItem
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.widget.glide.GlideApp
import com.calnonex.slothrestme.SlothGson

class ViewHolderMessage(itemView: View): ViewHolderBaseMessage(itemView) {

    private val image: AppCompatImageView = itemView.findViewById(R.id.im_group_icon)
    private val name: AppCompatTextView = itemView.findViewById(R.id.im_group_name)
    private val content: AppCompatTextView = itemView.findViewById(R.id.im_group_content)
    private val time: AppCompatTextView = itemView.findViewById(R.id.im_group_time)

    override fun setData(item: MessageGroupItem) {

        // With an empty icon, a bundled mipmap is chosen from the item's module through
        // getMipmapResource.
        if (item.icon.isNotEmpty()) {
            GlideApp.with(itemView.context).load(item.icon).circleCrop().into(image)
        } else {
            // Clearing first cancels any Glide load still pending from an earlier bind, which
            // could otherwise finish later and overwrite the bundled icon.
            GlideApp.with(itemView.context).clear(image)
            image.setImageResource(itemView.context.getMipmapResource(item.module))
        }
        name.text = item.title
        content.text = item.content
        time.text = item.time_2

        // Only types 0 and 2 navigate, and any other type ignores the tap. Type 0 opens the group
        // chat with a fixed title, and type 2 follows item.direct.
        itemView.setOnClickListener {
            if (item.type == 0) {
                // The route receives its arguments as a JSON string built from a one-entry map.
                RouterUtil.go(
                    RestConstants.nativeModuleURL("/modules/chat/group"),
                    itemView.context,
                    SlothGson.toJson(hashMapOf("title" to "小方必应"))
                )
            } else if (item.type == 2) {
                (itemView.context as? HomeActivity)?.mPresenter?.postReadedMessage(item.module)
                // Navigation happens even when the context is not a HomeActivity, in which case
                // the read report above is skipped.
                RouterUtil.go(item.direct, itemView.context)
            }
        }
    }

}
