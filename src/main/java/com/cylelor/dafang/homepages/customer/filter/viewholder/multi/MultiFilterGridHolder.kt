/*
 * Binds a grid row of the multi-filter list: a title, plus a CustomerFilterGridView that gets the
 * item's options and selection.
 */
package com.cylelor.dafang.homepages.customer.filter.viewholder.multi

import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.cylelor.dafang.R
import com.cylelor.dafang.homepages.customer.filter.module.MultiFilterModule
import com.cylelor.dafang.homepages.customer.filter.view.CustomerFilterGridView

class MultiFilterGridHolder(itemView: View) : MultiFilterBaseHolder(itemView) {

    private lateinit var title: AppCompatTextView
    private lateinit var gridView: CustomerFilterGridView

    /**
     * The views are looked up again on each bind. item.map and item.select go to the grid without
     * any change.
     */
    override fun set(item: MultiFilterModule) {
        title = itemView.findViewById(R.id.tv_multi_fitler_grid_title)
        gridView = itemView.findViewById(R.id.gv_multi_filter)

        title.text = item.title

        gridView.setData(item.map, item.select)
    }

}
