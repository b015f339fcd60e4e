/*
 * Fills one content row of the new-stock list with a title and a price, and shows an extra order
 * label when only an estimated price is known.
 */
package com.cylelor.crm.mobile.homepages.customer.NewStockDialog

import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.networks.models.TodayNewStock

class NewStockContentHolder(itemView: View) : NewStockBaseViewHolder(itemView) {

    override fun set(item: TodayNewStock) {
        val tvNewStockId = itemView.findViewById<AppCompatTextView>(R.id.tv_new_stock_name)
        val tvNewStockOrder = itemView.findViewById<AppCompatTextView>(R.id.tv_new_stock_order)
        // The title is shown as name/code when both are present; otherwise it is cleared.
        if(!item.onlinepuboffname.isNullOrEmpty() && !item.onlinepuboffcode.isNullOrEmpty()){
            tvNewStockId.text = item.onlinepuboffname+"/"+item.onlinepuboffcode
        }else{
            tvNewStockId.text = ""
        }
        val tvNewStockValue = itemView.findViewById<AppCompatTextView>(R.id.tv_new_stock_value)
        // The order label is shown only when there is no issue price. For example, an empty
        // issueprice with estiissueprice "10.5" shows the label and "10.5". A non-empty issueprice
        // hides the label and shows that price instead.
        if(item.issueprice.isNullOrEmpty()){
            tvNewStockOrder.visibility = View.VISIBLE
            tvNewStockValue.text = item.estiissueprice
        }else{
            tvNewStockOrder.visibility = View.GONE
            tvNewStockValue.text = item.issueprice
        }
    }
}
