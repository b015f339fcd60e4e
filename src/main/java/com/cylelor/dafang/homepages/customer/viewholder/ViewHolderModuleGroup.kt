/*
 * Binds a customer module entry to a tile, showing its title and setting its icon as a background
 * resource. A tap first reports an analytics event, built from a copy of the hosting activity's
 * batch and the entry's eventId. It then routes to the entry's direction with its params, or shows
 * a toast when the direction is empty.
 */
package com.cylelor.dafang.homepages.customer.viewholder

import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.homepages.customer.bean.CustomerModuleGroupDTO
import com.cylelor.dafang.networks.models.Batch
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.SystemUtil
import com.cylelor.dafang.utils.analysis.AnalyzeUtils

class ViewHolderModuleGroup(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val title = itemView.findViewById<AppCompatTextView>(R.id.customer_role_title)

    private val icon = itemView.findViewById<AppCompatImageView>(R.id.customer_role_ic)

    fun set(role: CustomerModuleGroupDTO){
        title.text = role.title
        icon.setBackgroundResource(role.icon)

        itemView.setOnClickListener {
            val baseActivity = itemView.context
            // Analytics is sent only when the view's context is a BaseActivity; any other context
            // goes straight to routing.
            if (baseActivity is BaseActivity) {
                AnalyzeUtils.getInstance().onEvent(Batch.copy(baseActivity.batch), role.eventId)
            }

            if (role.direction.isNotEmpty()) {
                RouterUtil.go(role.direction, itemView.context, role.params)
            } else {
                SystemUtil.showToast("未配置路由信息")
            }
        }
    }
}
