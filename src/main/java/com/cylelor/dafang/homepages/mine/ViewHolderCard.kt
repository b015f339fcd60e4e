/*
 * Binds a ModelMineCard into the user card row. It loads the photo into the avatar as a circle,
 * with the default avatar as placeholder and on error. It shows the nickname and job title, and a
 * click opens the profile module.
 */
package com.cylelor.dafang.homepages.mine

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.cylelor.dafang.R
import com.cylelor.dafang.extensions.drawable
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.widget.glide.GlideApp

class ViewHolderCard(itemView: View) : ViewHolderMineBase(itemView) {

    private val avatar: AppCompatImageView = itemView.findViewById(R.id.mine_card_avatar)
    private val userName: AppCompatTextView = itemView.findViewById(R.id.mine_card_name)
    private val userTitle: AppCompatTextView = itemView.findViewById(R.id.mine_card_title)

    override fun set(model: ModelMineBase) {
        // Any other model type leaves the views as they were.
        if (model is ModelMineCard) {
            GlideApp.with(itemView)
                .load(model.userInfo.photo)
                .circleCrop()
                .error(itemView.context.drawable(R.drawable.svg_avatar_default))
                .placeholder(itemView.context.drawable(R.drawable.svg_avatar_default))
                .into(avatar)
            userName.text = model.userInfo.nickName
            userTitle.text = model.userInfo.jobTitle
            // The listener is set on each bind, replacing the one left by the previous model in
            // this recycled holder.
            itemView.setOnClickListener {
                RouterUtil.go(RestConstants.nativeModuleURL("/modules/user/profile"), itemView.context)
            }
        }
    }

}
