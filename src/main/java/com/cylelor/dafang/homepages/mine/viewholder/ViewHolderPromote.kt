/*
 * Shows the pending point count of a promote row and routes to the journey page when the row
 * layout is tapped.
 */
package com.cylelor.dafang.homepages.mine.viewholder

import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import com.cylelor.dafang.R
import com.cylelor.dafang.homepages.mine.model.ModelMineBase
import com.cylelor.dafang.homepages.mine.model.ModelMinePromote
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.StringUtil

class ViewHolderPromote(itemView: View) : ViewHolderMineBase(itemView) {
    override fun set(model: ModelMineBase) {
        if (model is ModelMinePromote) {
            // These views are looked up on every bind, unlike the holders that keep them as
            // fields.
            val layout = itemView.findViewById<RelativeLayout>(R.id.rl_promote)
            val point = itemView.findViewById<AppCompatTextView>(R.id.tv_mine_wait_point)
            point.text = StringUtil.getString(model.point, "--")
            layout.setOnClickListener {
                // This route is called without a context, unlike the card and item holders.
                RouterUtil.go(RestConstants.goJourney())
            }
        }
    }

}
