/*
 * Binds a navigation entry into a tile and, on tap, saves it as recent, routes to it and reports
 * analytics. Glide loads the icon from the entry's icon string; when that is empty, a mipmap
 * resource looked up by module name is shown instead.
 */
package com.cylelor.dafang.homepages.customer.viewholder

import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.extensions.getMipmapResource
import com.cylelor.dafang.networks.models.Batch
import com.cylelor.dafang.networks.models.Navigation
import com.cylelor.dafang.persistent.MyPreference
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.SystemUtil
import com.cylelor.dafang.utils.analysis.AnalyzeUtils
import com.cylelor.dafang.widget.glide.GlideApp

class ViewHolderModules(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val title = itemView.findViewById<AppCompatTextView>(R.id.customer_role_title)

    private val icon = itemView.findViewById<AppCompatImageView>(R.id.customer_role_ic)

    fun set(role: Navigation.Navi){
        if (role.icon.isNotEmpty()) {
            GlideApp.with(icon).load(role.icon).centerCrop().dontAnimate().into(icon)
        } else {
            // Clearing first keeps an earlier load from a recycled row from landing on top of the
            // local icon.
            GlideApp.with(icon).clear(icon)
            icon.setImageResource(itemView.context.getMipmapResource(role.module))
        }
        title.text = role.title

        itemView.setOnClickListener {
            // The entry is saved as recent even when no route is set and only the toast appears.
            MyPreference.saveRecent(role)
            if (role.direct.isNotEmpty()) {
                RouterUtil.go(role.direct,itemView.context)
            } else {
                SystemUtil.showToast("未配置路由信息")
            }
            val baseActivity = itemView.context
            if (baseActivity is BaseActivity) {
                val batch = baseActivity.batch
                // A null batch sends no event; otherwise a copy gets the module as its eventId.
                val copy = batch?.let { Batch.copy(it) }
                copy?.apply {
                    eventId = role.module
                    AnalyzeUtils.getInstance().onEvent(this)
                }
            }
        }
    }
}
