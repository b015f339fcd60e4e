/*
 * Shows a list of CustomerItem rows from the data list kept by BaseLoadMoreAdapter. Each row's
 * view type comes from the item's type field, but every type is built with the same layout and
 * CustomerListViewHolder. Rows are bound only when the holder is a CustomerListViewHolder.
 */
package com.cylelor.dafang.biz.customer.kechuangplate.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.adapter.BaseLoadMoreAdapter
import com.cylelor.dafang.biz.customer.kechuangplate.viewholder.CustomerListViewHolder
import com.cylelor.dafang.networks.models.CustomerItem

class CustomerListCommonAdapter: BaseLoadMoreAdapter<RecyclerView.ViewHolder, CustomerItem>() {
    override fun getViewType(position: Int): Int {
        return getData()[position].type
    }

    override fun onBindHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CustomerListViewHolder) {
            holder.setData(getData()[position])
        }
    }

    /**
     * viewType is not used, so every row gets the same layout and holder. Distinct type values
     * only keep RecyclerView's recycled views in separate pools.
     */
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_customer_list_item, parent, false)
        return CustomerListViewHolder(view)
    }

    fun clear() {
        // Every row is dropped at once, so the whole list is redrawn.
        getData().clear()
        notifyDataSetChanged()
    }
}
