/*
 * Shows a message from another party as a fixed avatar plus either an image or a text bubble,
 * chosen by the row's messageType. Image rows load from the IM image host. Tapping an image opens
 * an image review screen and reports the click to Sensors analytics.
 */
package com.cylelor.crm.mobile.homepages.message.chat.viewholder

import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.homepages.message.bean.ChatItem
import com.cylelor.crm.mobile.homepages.message.viewholder.ViewHolderBaseChat
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.utils.RouterUtil
import com.cylelor.crm.mobile.widget.glide.GlideApp
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.calnonex.slothrestme.SlothGson

class ViewHolderChatLeft(itemView: View) : ViewHolderBaseChat(itemView) {

    private val icon: AppCompatImageView = itemView.findViewById(R.id.chat_left_icon)
    private val content: AppCompatTextView = itemView.findViewById(R.id.chat_left_content)
    private val image: AppCompatImageView = itemView.findViewById(R.id.chat_left_image)
    private val text: View = itemView.findViewById(R.id.chat_left_text)

    override fun setData(item: ChatItem) {
        // Incoming rows always use the same avatar resource.
        icon.setImageResource(R.mipmap.message_chat)

        // messageType "1" means content holds an image path appended to IM_IMAGE_HOST. Both
        // visibilities are set on every bind because a reused holder may have shown the other kind
        // before.
        if (item.messageType == "1") {
            image.visibility = View.VISIBLE
            text.visibility = View.GONE
            GlideApp.with(itemView.context).load(RestConstants.IM_IMAGE_HOST + item?.content).into(image)
            image.setOnClickListener {
                // The review screen receives a JSON object with a single url key, in which every
                // "zip" in the image URL is replaced by "detail".
                RouterUtil.go(
                    RestConstants.nativeModuleURL("/modules/cylelor/image/review"),
                    itemView.context,
                    SlothGson.toJson(mapOf("url" to (RestConstants.IM_IMAGE_HOST + item?.content).replace("zip", "detail")))
                )
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        } else {
            image.visibility = View.GONE
            text.visibility = View.VISIBLE
            content.text = item.content
            content.requestLayout()
        }
    }

}
