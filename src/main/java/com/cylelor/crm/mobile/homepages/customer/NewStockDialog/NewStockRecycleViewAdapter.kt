/*
 * Shows a mixed list of heading and content rows for today's new stocks. setData replaces the
 * whole list, each item's moduleType picks the row layout and holder, and binding hands the item
 * to that holder's set method.
 */
package com.cylelor.crm.mobile.homepages.customer.NewStockDialog

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.networks.models.TodayNewStock

class NewStockRecycleViewAdapter : RecyclerView.Adapter<NewStockBaseViewHolder>() {


    private val data = mutableListOf<TodayNewStock>()

    /**
     * Copies the given items into the adapter's own list, so later changes to the caller's list
     * are not shown until setData is called again.
     */
    fun setData(list: List<TodayNewStock>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewStockBaseViewHolder {
        val viewHolder = when (viewType) {
            NewStockBaseViewHolder.HEAD -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_today_new_stock_dialog_head, parent, false)
                NewStockHeadHolder(view)
            }
            NewStockBaseViewHolder.CONTENT -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_today_new_stock_dialog_content, parent, false)
                NewStockContentHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_today_new_stock_dialog_content, parent, false)
                NewStockContentHolder(view)
            }

        }
        return viewHolder
    }

    /**
     * The type comes straight from the item. It must agree with the cases handled in
     * onCreateViewHolder, or the row is drawn with the content layout.
     */
    override fun getItemViewType(position: Int) = data[position].moduleType

    override fun getItemCount(): Int {

        return data.size
    }

    override fun onBindViewHolder(holder: NewStockBaseViewHolder, position: Int) {
        holder.set(data[position])
    }
}
