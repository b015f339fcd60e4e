/*
 * Declares the common base type that lets one adapter hold both heading and content rows for the
 * new-stock list and fill either kind from the same item.
 */
package com.cylelor.crm.mobile.homepages.customer.NewStockDialog

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.crm.mobile.networks.models.TodayNewStock

abstract class NewStockBaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    companion object{
        /**
         * View-type codes; NewStockRecycleViewAdapter compares each item's moduleType against
         * these two values to pick the layout.
         */
        const val HEAD = 0
        const val CONTENT = 1
    }

    abstract fun set(item: TodayNewStock)


}
