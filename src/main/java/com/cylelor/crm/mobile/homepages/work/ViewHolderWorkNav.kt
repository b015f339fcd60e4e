/*
 * Binds a navigation entry into a plain, non-editable cell with an icon and a title. A tap records
 * the entry as recent unless it is the modules_all entry, then routes to nav.direct. When the cell
 * sits in a BaseActivity that has a batch, the tap also sends an analytics event tagged as coming
 * from favorites.
 */
package com.cylelor.crm.mobile.homepages.work

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.baseutils.BaseActivity
import com.cylelor.crm.mobile.extensions.getMipmapResource
import com.cylelor.crm.mobile.networks.models.Batch
import com.cylelor.crm.mobile.networks.models.Navigation
import com.cylelor.crm.mobile.persistent.MyPreference
import com.cylelor.crm.mobile.utils.RouterUtil
import com.cylelor.crm.mobile.utils.analysis.AnalyzeUtils
import com.cylelor.crm.mobile.widget.glide.GlideApp
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class ViewHolderWorkNav(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val image = itemView.findViewById<AppCompatImageView>(R.id.nav_cell_image)
    private val title = itemView.findViewById<AppCompatTextView>(R.id.nav_cell_title)

    fun setData(nav: Navigation.Navi) {
        // A remote icon URL is used first; an empty one falls back to a mipmap looked up by
        // nav.module.
        if (nav.module_black.isNotEmpty()) {
            GlideApp.with(image).load(nav.module_black).dontAnimate().into(image)
        } else {
            image.setImageResource(itemView.context.getMipmapResource(nav.module))
        }
        title.text = nav.title
        itemView.setOnClickListener {
            if ("modules_all" != nav.module) {
                // add to recent
                MyPreference.saveRecent(nav)
            }
            RouterUtil.go(nav.direct, itemView.context)
            if (itemView.context is BaseActivity) {
                // The event fields are set on what Batch.copy returns rather than directly on the
                // activity's batch; a null batch skips the event.
                val batch = (itemView.context as BaseActivity).batch?.let { Batch.copy(it) }
                batch?.let {
                    it.eventId = nav.module
                    it.reqContent = "favorites"
                    AnalyzeUtils.getInstance().onEvent(it)
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }
}
