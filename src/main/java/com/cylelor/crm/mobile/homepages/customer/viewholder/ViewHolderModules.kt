/*
 * Binds a navigation shortcut tile. It loads a remote icon with Glide when one is given, and
 * otherwise a local mipmap chosen by the module name. A tap saves the entry as recent, routes to
 * its direct target or shows a toast, then logs an event tagged with the module and reports the
 * click to Sensors.
 */
package com.cylelor.crm.mobile.homepages.customer.viewholder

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
import com.cylelor.crm.mobile.utils.SystemUtil
import com.cylelor.crm.mobile.utils.analysis.AnalyzeUtils
import com.cylelor.crm.mobile.widget.glide.GlideApp
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class ViewHolderModules(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val title: AppCompatTextView = itemView.findViewById(R.id.customer_role_title)

    private val icon: AppCompatImageView = itemView.findViewById(R.id.customer_role_ic)

    fun set(role: Navigation.Navi) {
        if (role.icon.isNotEmpty()) {
            GlideApp
                    .with(icon)
                    .load(role.icon)
                    .centerCrop()
                    .dontAnimate()
                    .into(icon)
        } else {
            // Clearing the pending Glide request keeps an earlier remote load, started when this
            // recycled holder showed another item, from overwriting the local icon.
            GlideApp.with(icon).clear(icon)
            icon.setImageResource(itemView.context.getMipmapResource(role.module))
        }
        title.text = role.title
        itemView.setOnClickListener { view ->
            MyPreference.saveRecent(role)
            if (role.direct.isNotEmpty()) {
                RouterUtil.go(role.direct, itemView.context)
            } else {
                SystemUtil.showToast("未配置路由信息")
            }
            itemView.context?.let {
                if (it is BaseActivity) {
                    // The event is sent on the object that Batch.copy returns, not on the
                    // activity's own batch. A null batch or a null result skips the event.
                    it.batch?.let { batch ->
                        Batch.copy(batch)?.let { batch ->
                            batch.eventId = role.module
                            AnalyzeUtils.getInstance().onEvent(batch)
                        }
                    }
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }
}
