/*
 * Binds a quick-filter item: it shows the item's name and, on tap, opens the native rapidScreen
 * module through RouterUtil, passing the whole item serialized by SlothGson, then records the
 * click for Sensors analytics.
 */
package com.cylelor.crm.mobile.homepages.customer.viewholder

import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.homepages.customer.bean.CustomerSelectItem
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.utils.RouterUtil
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.calnonex.slothrestme.SlothGson

class ViewHolderCustomerSelect(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun set(item: CustomerSelectItem) {
        // The title view is looked up again on every bind rather than held in a field.
        itemView.findViewById<AppCompatTextView>(R.id.title).text = item.name
        itemView.setOnClickListener { view ->
            RouterUtil.go(RestConstants.nativeModuleURL("/modules/customer/rapidScreen"), itemView.context, SlothGson.toJson(item))
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }
}
