/*
 * Binds one outgoing chat row, shaped like the incoming row but with the saved user's photo as the
 * avatar. The image or text choice again depends on messageType "1". Tapping an image routes to
 * the review module. The avatar is resolved first, on every bind, from SavedUser, and does not
 * depend on the item.
 */
package com.cylelor.dafang.homepages.message

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.cylelor.dafang.R
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.persistent.SavedUser
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.widget.glide.GlideApp
import com.calnonex.slothrestme.SlothGson

class ViewHolderChatRight(itemView: View): ViewHolderBaseChat(itemView) {

    private val content: AppCompatTextView = itemView.findViewById(R.id.chat_right_content)
    private val icon: AppCompatImageView = itemView.findViewById(R.id.chat_right_icon)
    private val text: View = itemView.findViewById(R.id.chat_right_text)
    private val image: AppCompatImageView = itemView.findViewById(R.id.chat_right_image)

    override fun setData(item: ChatItem) {
        val photo = SavedUser.get()?.info?.photo
        // A missing user, a missing info or photo, or an empty photo string all fall back to the
        // bundled chat icon. Only a non-empty photo is loaded, cropped to a circle.
        if (photo == null || photo.isEmpty()) {
            icon.setImageResource(R.mipmap.message_chat)
        } else {
            GlideApp.with(itemView.context).load(SavedUser.get()?.info?.photo).circleCrop().into(icon)
        }
        if (item.messageType == "1") {
            image.visibility = View.VISIBLE
            text.visibility = View.GONE
            GlideApp.with(itemView.context).load(RestConstants.IM_IMAGE_HOST + item.content).into(image)
            // The review URL is built from the same URL that was loaded, with each "zip" replaced
            // by "detail". It is wrapped as {"url": ...} for RouterUtil.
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
