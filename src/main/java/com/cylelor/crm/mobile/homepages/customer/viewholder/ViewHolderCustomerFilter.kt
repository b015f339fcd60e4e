/*
 * Binds one option in the customer filter list. set() shows the option's title and colours it by
 * its selected flag. setClickListener() reports taps through a callback. The title is read from
 * the text view at click time, so set() must have run for the callback to receive the right title.
 */
package com.cylelor.crm.mobile.homepages.customer.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.homepages.customer.filter.adapter.AdapterCustomerFilter
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class ViewHolderCustomerFilter(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val text = itemView.findViewById<AppCompatTextView>(R.id.customer_filter_item)

    fun set(item: AdapterCustomerFilter.CustomerFilterItem) {
        text.text = item.title
        if (item.selected) {
            text.setTextColor( ContextCompat.getColor(text.context,R.color.color_FF4F25))
        } else {
            text.setTextColor( ContextCompat.getColor(text.context,R.color.color_333333))
        }
    }

    /**
     * Because the title is read when the row is clicked, not when the listener is registered, the
     * listener follows later set() calls without being registered again.
     */
    fun setClickListener(callback : (AdapterCustomerFilter.CustomerFilterClickCallback) -> Unit) {
        itemView.setOnClickListener {
            val title = text.text.toString()
            callback(AdapterCustomerFilter.CustomerFilterClickCallback(title,it))
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

}
