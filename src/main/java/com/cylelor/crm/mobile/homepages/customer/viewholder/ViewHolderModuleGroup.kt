/*
 * Binds a module-group tile with its title and icon. On tap it first logs an analytics event with
 * the role's eventId against the hosting BaseActivity's batch, then routes to role.direction with
 * role.params, or shows a toast when no direction is set, and finally reports the click to
 * Sensors.
 */
package com.cylelor.crm.mobile.homepages.customer.viewholder

import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.baseutils.BaseActivity
import com.cylelor.crm.mobile.homepages.customer.bean.CustomerModuleGroupDTO
import com.cylelor.crm.mobile.networks.models.Batch
import com.cylelor.crm.mobile.utils.RouterUtil
import com.cylelor.crm.mobile.utils.SystemUtil
import com.cylelor.crm.mobile.utils.analysis.AnalyzeUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class ViewHolderModuleGroup(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val title: AppCompatTextView = itemView.findViewById(R.id.customer_role_title)

    private val icon: AppCompatImageView = itemView.findViewById(R.id.customer_role_ic)

    fun set(role: CustomerModuleGroupDTO) {
        title.text = role.title
        // The icon is applied as a background resource, so any image drawable already set on the
        // view stays in place.
        icon.setBackgroundResource(role.icon)
        itemView.setOnClickListener { view ->
            itemView.context?.let {
                // Event logging happens only when the context is a BaseActivity; other hosts skip
                // it but still navigate.
                if (it is BaseActivity) {
                    AnalyzeUtils.getInstance().onEvent(Batch.copy(it.batch), role.eventId)
                }
            }
            // An empty direction is the only case that skips navigation; the analytics event has
            // already been sent by this point.
            if (role.direction.isNotEmpty()) {
                RouterUtil.go(role.direction, itemView.context, role.params)
            } else {
                SystemUtil.showToast("未配置路由信息")
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }
}
