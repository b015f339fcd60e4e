/*
 * Binds a ModelMinePromote row. It shows the point value, passing "--" to StringUtil.getString as
 * the fallback text. A tap on the promote layout routes to the journey address and reports the
 * click.
 */
package com.cylelor.crm.mobile.homepages.mine.viewholder

import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.homepages.mine.model.ModelMineBase
import com.cylelor.crm.mobile.homepages.mine.model.ModelMinePromote
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.utils.RouterUtil
import com.cylelor.crm.mobile.utils.StringUtil
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class ViewHolderPromote(itemView: View) : ViewHolderMineBase(itemView) {
    override fun set(model: ModelMineBase) {
        if (model is ModelMinePromote) {
            // These views are looked up on every bind, instead of being kept in fields as the
            // other holders do.
            val layout = itemView.findViewById<RelativeLayout>(R.id.rl_promote)
            val tvMinePoint = itemView.findViewById<AppCompatTextView>(R.id.tv_mine_wait_point)
            tvMinePoint.text = StringUtil.getString(model.point,"--")
            layout.setOnClickListener {
                RouterUtil.go(RestConstants.goJourney())
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }
    }
}
