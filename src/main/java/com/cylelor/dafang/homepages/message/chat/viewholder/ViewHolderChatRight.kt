/*
 * Binds a sent chat row. The avatar is the saved user's photo, cropped to a circle, or the default
 * icon when there is no photo. The message itself is shown as an image loaded from IM_IMAGE_HOST
 * plus the content, or as plain text.
 */
package com.cylelor.dafang.homepages.message.chat.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.cylelor.dafang.R
import com.cylelor.dafang.homepages.message.bean.ChatItem
import com.cylelor.dafang.homepages.message.viewholder.ViewHolderBaseChat
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.persistent.SavedUser
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.widget.glide.GlideApp
import com.calnonex.slothrestme.SlothGson

class ViewHolderChatRight(itemView: View):ViewHolderBaseChat(itemView){
    private val icon = itemView.findViewById<AppCompatImageView>(R.id.chat_right_icon)
    private val text = itemView.findViewById<View>(R.id.chat_right_text)
    private val image = itemView.findViewById<AppCompatImageView>(R.id.chat_right_image)
    private val content = itemView.findViewById<AppCompatTextView>(R.id.chat_right_content)
    override fun setData(item: ChatItem) {
        // Use the logged-in user's photo as avatar, falling back to the default icon
        if(SavedUser.get()?.info?.photo.isNullOrEmpty()){
            icon.setImageResource(R.mipmap.message_chat)
        }else{
            GlideApp.with(itemView.context)
                .load(SavedUser.get()?.info?.photo)
                .circleCrop()
                .into(icon)
        }
        // Both visibilities are set on every bind because recycled holders may have shown the
        // other kind of message before.
        if(item.messageType == "1"){
            image.visibility = View.VISIBLE
            text.visibility = View.GONE
            GlideApp.with(itemView.context)
                .load(RestConstants.IM_IMAGE_HOST + item.content)
                .into(image)
            // The tap route gets a JSON body whose url is the image address with every "zip"
            // replaced by "detail".
            image.setOnClickListener {
                RouterUtil.go(RestConstants.nativeModuleURL("/modules/cylelor/image/review"),itemView.context,SlothGson.toJson(mapOf("url" to (RestConstants.IM_IMAGE_HOST + item.content).replace("zip","detail") )))
            }
        }else{
            image.visibility = View.GONE
            text.visibility = View.VISIBLE
            content.text = item.content
            content.requestLayout()
        }


    }
}
