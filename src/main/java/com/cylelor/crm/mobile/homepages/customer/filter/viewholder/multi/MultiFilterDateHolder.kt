/*
 * Binds a date filter section. set writes the module title into the header and passes the map, the
 * row view and the start and end values to a CustomerFilterDateView.
 */
package com.cylelor.crm.mobile.homepages.customer.filter.viewholder.multi

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.homepages.customer.filter.module.MultiFilterModule
import com.cylelor.crm.mobile.homepages.customer.filter.view.CustomerFilterDateView

class MultiFilterDateHolder(itemView: View) : MultiFilterBaseHolder(itemView) {
    private lateinit var title: AppCompatTextView
    private lateinit var input: CustomerFilterDateView

    override fun set(item: MultiFilterModule) {
        // The views are looked up on each bind, so these fields stay unassigned until set has run.
        title = itemView.findViewById<AppCompatTextView>(R.id.tv_multi_fitler_date_title)
        input = itemView.findViewById<CustomerFilterDateView>(R.id.multi_filter_date)
        title.text = item.title
        input.setData(item.map, itemView, item.start, item.end)
    }
}
