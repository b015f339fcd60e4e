/*
 * Binds one new-stock content row: a "name/code" label and a price. When the issue price is
 * missing, the estimated price is shown along with the extra tv_new_stock_order label.
 */
package com.cylelor.dafang.homepages.customer.NewStockDialog

import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.cylelor.dafang.R
import com.cylelor.dafang.networks.models.TodayNewStock

class NewStockContentHolder(itemView: View) : NewStockBaseViewHolder(itemView) {
    override fun set(item: TodayNewStock) {
        // Views are looked up on every bind; the holder caches none of them.
        val nameTextView = itemView.findViewById<AppCompatTextView>(R.id.tv_new_stock_name)
        val orderTextView = itemView.findViewById<AppCompatTextView>(R.id.tv_new_stock_order)

        // Inside apply, this is the name and it is the code. The text becomes "name/code" only
        // when both are non-empty; otherwise the text is cleared.
        item.onlinepuboffname.apply {
            item.onlinepuboffcode.let {
                if (!isNullOrEmpty() && !it.isNullOrEmpty()) {
                    nameTextView.text = "$this/$it"
                } else {
                    nameTextView.text = ""
                }
            }
        }

        // A null or empty issueprice falls back to estiissueprice and shows the order label;
        // otherwise the real price shows and that label is hidden. Both branches set the
        // visibility, so a recycled row never keeps the previous item's state.
        itemView.findViewById<AppCompatTextView>(R.id.tv_new_stock_value).apply {
            item.issueprice.let {
                if (it.isNullOrEmpty()) {
                    orderTextView.visibility = View.VISIBLE
                    this.text = item.estiissueprice
                }else{
                    orderTextView.visibility = View.GONE
                    this.text = item.issueprice
                }
            }

        }
    }
}
