/*
 * Binds one incoming chat row with a fixed avatar, then either an image or a text bubble chosen by
 * the item's messageType. For type "1" the text area is hidden and the image is loaded from
 * IM_IMAGE_HOST plus the item content. Any other type hides the image and shows the content as
 * text.
 */
package com.cylelor.dafang.homepages.message

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.cylelor.dafang.R
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.widget.glide.GlideApp
import com.calnonex.slothrestme.SlothGson

class ViewHolderChatLeft(itemView: View): ViewHolderBaseChat(itemView) {

    private val content: AppCompatTextView = itemView.findViewById(R.id.chat_left_content)
    private val icon: AppCompatImageView = itemView.findViewById(R.id.chat_left_icon)
    private val text: View = itemView.findViewById(R.id.chat_left_text)
    private val image: AppCompatImageView = itemView.findViewById(R.id.chat_left_image)

    override fun setData(item: ChatItem) {
        icon.setImageResource(R.mipmap.message_chat)
        if (item.messageType == "1") {
            image.visibility = View.VISIBLE
            text.visibility = View.GONE
            GlideApp.with(itemView.context).load(RestConstants.IM_IMAGE_HOST + item.content).into(image)
            // The listener is set again on every bind, so a recycled holder opens the current
            // item. Every "zip" in the loaded URL becomes "detail", and the result is sent to the
            // image review module as JSON with a url key.
            image.setOnClickListener {
                RouterUtil.go(
                    RestConstants.nativeModuleURL("/modules/cylelor/image/review"),
                    itemView.context,
                    SlothGson.toJson(mapOf("url" to (RestConstants.IM_IMAGE_HOST + item.content).replace("zip", "detail")))
                )
            }
        } else {
            image.visibility = View.GONE
            text.visibility = View.VISIBLE
            content.text = item.content
            content.requestLayout()
        }
    }
}
