/*
 * Fills the profile card row of the mine list from a ModelMineCard. It shows a circular avatar
 * through Glide, using the default avatar while loading and on error, along with the nickname, the
 * job title and an optional level badge. Tapping the card routes to a business-card address built
 * from a string resource and reports the click. Models of any other type are ignored.
 */
package com.cylelor.crm.mobile.homepages.mine.viewholder

import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.extensions.drawable
import com.cylelor.crm.mobile.homepages.mine.model.ModelMineBase
import com.cylelor.crm.mobile.homepages.mine.model.ModelMineCard
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.utils.RouterUtil
import com.cylelor.crm.mobile.widget.glide.GlideApp
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class ViewHolderCard(itemView: View) : ViewHolderMineBase(itemView) {
    private val avatar = itemView.findViewById<AppCompatImageView>(R.id.mine_card_avatar)
    private val userName = itemView.findViewById<AppCompatTextView>(R.id.mine_card_name)
    private val userTitle = itemView.findViewById<AppCompatTextView>(R.id.mine_card_title)
    private val tvLevel = itemView.findViewById<AppCompatTextView>(R.id.tv_mine_level)
    private val rlLevel = itemView.findViewById<RelativeLayout>(R.id.rl_mine_level)

    override fun set(model: ModelMineBase) {
        if (model is ModelMineCard) {
            GlideApp.with(itemView)
                .load(model.userInfo.photo)
                .circleCrop()
                .error(drawable(itemView.context, R.drawable.svg_avatar_default))
                .placeholder(drawable(itemView.context, R.drawable.svg_avatar_default))
                .into(avatar)
            userName.text = model.userInfo.nickName
            userTitle.text = model.userInfo.jobTitle
            // A level of 3 shows "Lv3", and a null level hides the badge. Both branches set
            // visibility because a recycled holder may still carry the previous row's state.
            model.level?.let {
                rlLevel.visibility = View.VISIBLE
                tvLevel.text = "Lv$it"
            } ?: kotlin.run {
                rlLevel.visibility = View.GONE
            }
            // This is set on each bind, replacing the listener from any earlier bind.
            itemView.setOnClickListener {
                RouterUtil.go(RestConstants.businessCard(itemView.context.getString(R.string.mine_work_card)), itemView.context)
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }
    }
}
