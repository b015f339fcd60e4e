/*
 * Binds one customer-group row: it shows the group's caption and total, applies its background
 * resource, and on tap routes to the group's url through RouterUtil, then reports the click to the
 * Sensors analytics helper. The views are looked up once in the constructor and reused on every
 * bind.
 */
package com.cylelor.crm.mobile.homepages.customer.viewholder

import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.networks.models.CustomerGroup
import com.cylelor.crm.mobile.utils.RouterUtil
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.calnonex.slothrestme.SlothGson

class ViewHolderCustomerGroup(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val title: AppCompatTextView = itemView.findViewById(R.id.customer_group_item_title)

    private val count: AppCompatTextView = itemView.findViewById(R.id.customer_group_item_count)

    private val root: LinearLayout = itemView.findViewById(R.id.ll_customer_gourp_root)

    /**
     * Each call replaces the earlier click listener, so a recycled holder always routes to the url
     * of the group it last bound.
     */
    fun set(module: CustomerGroup) {
        title.text = module.caption
        count.text = module.total
        root.setBackgroundResource(module.background)
        // This map is built on each bind and captured by the listener, which serializes it with
        // SlothGson only at click time; a caption of "VIP" is sent under the navigation_title key.
        val param = mutableMapOf<String, Any?>()
        param["navigation_title"] = module.caption
        itemView.setOnClickListener { view ->
            RouterUtil.go(module.url, itemView.context, SlothGson.toJson(param))
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }
}
