/*
 * Shows a message sent by the current user, using the saved user's photo as a round avatar or a
 * default resource, plus either an image or a text bubble chosen by messageType. Image rows work
 * as in the left-side holder: they load from the IM image host, open image review on tap and
 * report the click to Sensors analytics.
 */
package com.cylelor.crm.mobile.homepages.message.chat.viewholder

import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.homepages.message.bean.ChatItem
import com.cylelor.crm.mobile.homepages.message.viewholder.ViewHolderBaseChat
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.persistent.SavedUser
import com.cylelor.crm.mobile.utils.RouterUtil
import com.cylelor.crm.mobile.widget.glide.GlideApp
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.calnonex.slothrestme.SlothGson

class ViewHolderChatRight(itemView: View) : ViewHolderBaseChat(itemView) {

    private val icon: AppCompatImageView = itemView.findViewById(R.id.chat_right_icon)
    private val content: AppCompatTextView = itemView.findViewById(R.id.chat_right_content)
    private val image: AppCompatImageView = itemView.findViewById(R.id.chat_right_image)
    private val text: View = itemView.findViewById(R.id.chat_right_text)

    override fun setData(item: ChatItem) {
        val user = SavedUser.get()?.info?.photo
        // A null or empty photo falls back to the bundled resource; otherwise the photo is read
        // again from SavedUser and cropped to a circle.
        if (user.isNullOrEmpty()) {
            icon.setImageResource(R.mipmap.message_chat)
        } else {
            GlideApp.with(itemView.context)
                .load(SavedUser.get()?.info?.photo)
                .circleCrop()
                .into(icon)
        }

        // Image rows (messageType "1") hide the text bubble and text rows hide the image. Both are
        // set on each bind, so a reused holder does not keep the previous row's mode.
        if (item.messageType == "1") {
            image.visibility = View.VISIBLE
            text.visibility = View.GONE
            GlideApp.with(itemView.context).load(RestConstants.IM_IMAGE_HOST + item?.content).into(image)
            image.setOnClickListener {
                // The url passed to review has every "zip" in the image URL turned into "detail".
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
