/*
 * Binds a received chat row, always showing the default avatar, and then either an image or the
 * message text. For an image, the address is IM_IMAGE_HOST followed by the item's content.
 */
package com.cylelor.dafang.homepages.message.chat.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.cylelor.dafang.R
import com.cylelor.dafang.homepages.message.bean.ChatItem
import com.cylelor.dafang.homepages.message.viewholder.ViewHolderBaseChat
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.widget.glide.GlideApp
import com.calnonex.slothrestme.SlothGson

class ViewHolderChatLeft(itemView: View):ViewHolderBaseChat(itemView){
    private val icon = itemView.findViewById<AppCompatImageView>(R.id.chat_left_icon)
    private val text = itemView.findViewById<View>(R.id.chat_left_text)
    private val image = itemView.findViewById<AppCompatImageView>(R.id.chat_left_image)
    private val content = itemView.findViewById<AppCompatTextView>(R.id.chat_left_content)
    override fun setData(item: ChatItem) {
        icon.setImageResource(R.mipmap.message_chat)
        // Message type "1" is an image, anything else is shown as text
        if(item.messageType == "1"){
            // Both branches set both visibilities because a recycled holder may last have shown
            // the other kind of message.
            image.visibility = View.VISIBLE
            text.visibility = View.GONE
            GlideApp.with(itemView.context)
                .load(RestConstants.IM_IMAGE_HOST + item.content)
                .into(image)
            // Tapping the image opens the image review module with a JSON body whose url is the
            // same address with every "zip" replaced by "detail".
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
