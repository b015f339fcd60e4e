/*
 * Binds an input row of the multi-filter list: a title, plus a CustomerFilterInputView that
 * receives the item's data.
 */
package com.cylelor.dafang.homepages.customer.filter.viewholder.multi

import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.cylelor.dafang.R
import com.cylelor.dafang.homepages.customer.filter.module.MultiFilterModule
import com.cylelor.dafang.homepages.customer.filter.view.CustomerFilterInputView

class MultiFilterInputHolder(itemView: View) : MultiFilterBaseHolder(itemView) {

    private lateinit var title: AppCompatTextView
    private lateinit var input: CustomerFilterInputView

    /**
     * Each bind repeats the view lookups. The item's map, start and end go to the input view
     * unchanged.
     */
    override fun set(item: MultiFilterModule) {
        title = itemView.findViewById(R.id.tv_multi_fitler_input_title)
        input = itemView.findViewById(R.id.multi_filter_input)

        title.text = item.title

        input.setData(item.map, item.start, item.end)
    }
}
