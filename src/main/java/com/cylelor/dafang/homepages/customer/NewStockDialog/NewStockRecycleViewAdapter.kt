/*
 * Adapter for the new-stock dialog. setData replaces the whole list, getItemViewType returns each
 * item's moduleType, and onCreateViewHolder turns that type into a header or a content holder,
 * whose set() then fills the row.
 */
package com.cylelor.dafang.homepages.customer.NewStockDialog

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.dafang.R
import com.cylelor.dafang.networks.models.TodayNewStock

class NewStockRecycleViewAdapter : RecyclerView.Adapter<NewStockBaseViewHolder>() {
    private var data = mutableListOf<TodayNewStock>()

    /**
     * The elements are copied into the adapter's own list, so later adds or removes on the
     * caller's list have no effect here. notifyDataSetChanged rebinds every row.
     */
    fun setData(list: List<TodayNewStock>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewStockBaseViewHolder {
        // Any moduleType other than HEAD (0) yields a content row. For example, type 5 still
        // inflates the content layout and is never dropped.
        return when (viewType) {
            NewStockBaseViewHolder.HEAD -> NewStockHeadHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_today_new_stock_dialog_head, parent, false)
            )

            NewStockBaseViewHolder.CONTENT -> NewStockContentHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_today_new_stock_dialog_content, parent, false)
            )

            else -> NewStockContentHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_today_new_stock_dialog_content, parent, false)
            )
        }
    }

    override fun getItemViewType(position: Int): Int {
        return data[position].moduleType
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: NewStockBaseViewHolder, position: Int) {
        holder.set(data[position])
    }
}
