/*
 * Binds a text-input filter section. set shows the module title and passes the map and the start
 * and end values to a CustomerFilterInputView.
 */
package com.cylelor.crm.mobile.homepages.customer.filter.viewholder.multi

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.homepages.customer.filter.module.MultiFilterModule
import com.cylelor.crm.mobile.homepages.customer.filter.view.CustomerFilterInputView

class MultiFilterInputHolder(itemView: View) : MultiFilterBaseHolder(itemView) {
    private lateinit var title: AppCompatTextView
    private lateinit var input: CustomerFilterInputView

    override fun set(item: MultiFilterModule) {
        title = itemView.findViewById<AppCompatTextView>(R.id.tv_multi_fitler_input_title)
        input = itemView.findViewById<CustomerFilterInputView>(R.id.multi_filter_input)

        title.text = item.title
        // Unlike the date holder, this call does not pass the row view; only the map, start and
        // end go to the input view.
        input.setData(item.map, item.start, item.end)
    }
}
