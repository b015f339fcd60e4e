/*
 * Fills a heading row of the new-stock list by putting the item's content text into a title view.
 */
package com.cylelor.crm.mobile.homepages.customer.NewStockDialog

import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.cylelor.crm.mobile.networks.models.TodayNewStock
import com.weldera.itolib.R

class NewStockHeadHolder(itemView: View) : NewStockBaseViewHolder(itemView) {

    override fun set(item: TodayNewStock) {
        val tvTitle = itemView.findViewById<AppCompatTextView>(R.id.tv_title)
        // The id comes from the library's R class. If the inflated layout has no such view,
        // findViewById returns null and the assignment is skipped.
        tvTitle?.let {
            it.text = item.content
        }

    }
}
