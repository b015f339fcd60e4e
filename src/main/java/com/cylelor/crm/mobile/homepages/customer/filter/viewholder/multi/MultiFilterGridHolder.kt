/*
 * Binds a grid filter section. set shows the module title and passes the module's map, together
 * with its select value, to a CustomerFilterGridView.
 */
package com.cylelor.crm.mobile.homepages.customer.filter.viewholder.multi

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.homepages.customer.filter.module.MultiFilterModule
import com.cylelor.crm.mobile.homepages.customer.filter.view.CustomerFilterGridView

class MultiFilterGridHolder(itemView: View) : MultiFilterBaseHolder(itemView) {

    private lateinit var title: AppCompatTextView
    private lateinit var gridView: CustomerFilterGridView

    override fun set(item: MultiFilterModule) {
        // The lookups run inside set, so these lateinit fields hold views only after the first
        // bind.
        title = itemView.findViewById<AppCompatTextView>(R.id.tv_multi_fitler_grid_title)
        gridView = itemView.findViewById<CustomerFilterGridView>(R.id.gv_multi_filter)
        title.text = item.title
        gridView.setData(item.map, item.select)
    }
}
