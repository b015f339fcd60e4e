/*
 * Binds the dialog's header row by copying the item's content into tv_title. The id comes from the
 * itolib library's R class, and the safe call skips binding if the inflated layout lacks that
 * view.
 */
package com.cylelor.dafang.homepages.customer.NewStockDialog

import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.cylelor.dafang.networks.models.TodayNewStock
import com.weldera.itolib.R

class NewStockHeadHolder(itemView: View) : NewStockBaseViewHolder(itemView) {
    override fun set(item: TodayNewStock) {
        itemView.findViewById<AppCompatTextView>(R.id.tv_title)?.apply {
            text = item.content
        }
    }
}
