/*
 * Base class for the new-stock list holders: each subclass binds one TodayNewStock, and HEAD and
 * CONTENT are the view-type values the adapter switches on.
 */
package com.cylelor.dafang.homepages.customer.NewStockDialog

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.dafang.networks.models.TodayNewStock

abstract class NewStockBaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun set(item: TodayNewStock)

    companion object {
        const val HEAD = 0
        const val CONTENT = 1
    }
}
