/*
 * Fills the profile card row of the mine list with the avatar, nickname, job title and an optional
 * level badge, and opens the business card page when the row is tapped. Views are looked up once,
 * when the holder is built. Any model that is not a ModelMineCard is ignored, so the row keeps
 * what it showed before.
 */
package com.cylelor.dafang.homepages.mine.viewholder

import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.cylelor.dafang.R
import com.cylelor.dafang.extensions.drawable
import com.cylelor.dafang.homepages.mine.model.ModelMineBase
import com.cylelor.dafang.homepages.mine.model.ModelMineCard
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.widget.glide.GlideApp

class ViewHolderCard(itemView: View) : ViewHolderMineBase(itemView) {
    private val avatar = itemView.findViewById<AppCompatImageView>(R.id.mine_card_avatar)
    private val userName = itemView.findViewById<AppCompatTextView>(R.id.mine_card_name)
    private val userTitle = itemView.findViewById<AppCompatTextView>(R.id.mine_card_title)
    private val tvLevel = itemView.findViewById<AppCompatTextView>(R.id.tv_mine_level)
    private val rlLevel = itemView.findViewById<RelativeLayout>(R.id.rl_mine_level)

    override fun set(model: ModelMineBase) {
        if (model is ModelMineCard) {
            // The default avatar drawable is shown while the photo loads and also when loading
            // fails.
            GlideApp.with(itemView).load(model.userInfo.photo).circleCrop().error(drawable(itemView.context, R.drawable.svg_avatar_default)).placeholder(drawable(itemView.context, R.drawable.svg_avatar_default)).into(avatar)
            userName.text = model.userInfo.nickName
            userTitle.text = model.userInfo.jobTitle
            // A null level hides the whole badge; a level of 3 shows "Lv3".
            model.level?.also { level ->
                rlLevel.visibility = View.VISIBLE
                tvLevel.text = "Lv${level}"
            } ?: run {
                rlLevel.visibility = View.GONE
            }

            // The click listener is replaced on each bind, so it always routes with the context of
            // the current view.
            itemView.setOnClickListener {
                RouterUtil.go(RestConstants.businessCard(itemView.context.getString(R.string.mine_work_card)), itemView.context)
            }
        }
    }

}
