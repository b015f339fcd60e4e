/*
 * Binds a quick-filter item: its name fills the title view, and a tap opens the native rapidScreen
 * module with the whole item serialized to JSON as the route parameter.
 */
package com.cylelor.dafang.homepages.customer.viewholder

import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.cylelor.dafang.R
import com.cylelor.dafang.homepages.customer.bean.CustomerSelectItem
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.utils.RouterUtil
import com.calnonex.slothrestme.SlothGson

class ViewHolderCustomerSelect(itemView: View): RecyclerView.ViewHolder(itemView) {

    fun set(item: CustomerSelectItem) {
        // The title view is looked up on each bind instead of being cached in a field.
        itemView.findViewById<AppCompatTextView>(R.id.title).apply {
            text = item.name
        }

        itemView.setOnClickListener {
            RouterUtil.go(RestConstants.nativeModuleURL("/modules/customer/rapidScreen"), itemView.context, SlothGson.toJson(item))
        }
    }
}
