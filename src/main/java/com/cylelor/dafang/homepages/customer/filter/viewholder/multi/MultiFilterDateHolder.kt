/*
 * Binds a date row of the multi-filter list: a title, plus a CustomerFilterDateView that receives
 * the item's data.
 */
package com.cylelor.dafang.homepages.customer.filter.viewholder.multi

import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.cylelor.dafang.R
import com.cylelor.dafang.homepages.customer.filter.module.MultiFilterModule
import com.cylelor.dafang.homepages.customer.filter.view.CustomerFilterDateView

class MultiFilterDateHolder(itemView: View) : MultiFilterBaseHolder(itemView) {

    private lateinit var title: AppCompatTextView
    private lateinit var input: CustomerFilterDateView

    /**
     * The views are looked up on every bind rather than once. The map, the root itemView and
     * start/end go to the date view unchanged.
     */
    override fun set(item: MultiFilterModule) {
        title = itemView.findViewById(R.id.tv_multi_fitler_date_title)
        input = itemView.findViewById(R.id.multi_filter_date)

        title.text = item.title

        var map = item.map
        input.setData(map, itemView, item.start, item.end)
    }

}
