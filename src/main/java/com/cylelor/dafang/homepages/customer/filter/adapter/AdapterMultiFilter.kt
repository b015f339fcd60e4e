/*
 * Renders the rows of the multi-condition filter panel. Each MultiFilterModule's viewType chooses
 * between an input, a date and a grid holder, and grid is the fallback for any other value.
 * setData replaces the whole list and refreshes every row. The list is public, so callers read the
 * same module objects that were bound. Binding passes only the module; no callback is attached
 * here.
 */
package com.cylelor.dafang.homepages.customer.filter.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.dafang.R
import com.cylelor.dafang.homepages.customer.filter.module.MultiFilterModule
import com.cylelor.dafang.homepages.customer.filter.viewholder.multi.MultiFilterBaseHolder
import com.cylelor.dafang.homepages.customer.filter.viewholder.multi.MultiFilterDateHolder
import com.cylelor.dafang.homepages.customer.filter.viewholder.multi.MultiFilterGridHolder
import com.cylelor.dafang.homepages.customer.filter.viewholder.multi.MultiFilterInputHolder

class AdapterMultiFilter : RecyclerView.Adapter<MultiFilterBaseHolder>() {
    val data = mutableListOf<MultiFilterModule>()

    fun setData(list: List<MultiFilterModule>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultiFilterBaseHolder {
        // Each view is inflated against parent with attachToRoot false, so the layout's root
        // attributes size the row without adding it to the list.
        return when (viewType) {
            MultiFilterModule.INPUT -> {
                val inflate = LayoutInflater.from(parent.context).inflate(R.layout.item_multi_filter_input, parent, false)
                MultiFilterInputHolder(inflate)
            }
            MultiFilterModule.DATE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_multi_filter_date, parent, false)
                MultiFilterDateHolder(view)
            }
            MultiFilterModule.GRID -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_multi_filter_grid, parent, false)
                MultiFilterGridHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_multi_filter_grid, parent, false)
                MultiFilterGridHolder(view)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return data[position].viewType
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: MultiFilterBaseHolder, position: Int) {
        // The holder gets the module itself, not a copy, so the list entry and the bound row share
        // one object.
        holder.set(data[position])
    }
}
