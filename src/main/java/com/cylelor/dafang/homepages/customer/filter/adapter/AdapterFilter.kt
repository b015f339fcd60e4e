/*
 * Lists the filter headers, each backed by a CustomerFilterModule whose viewType picks a
 * single-choice or a multi-condition row layout. Any other viewType falls back to the single
 * layout. The list and the modules are public and mutable. resetFilter therefore rewrites them in
 * place and then refreshes all rows. A listener set with setListener is passed to each holder as
 * it is bound.
 */
package com.cylelor.dafang.homepages.customer.filter.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.dafang.R
import com.cylelor.dafang.homepages.customer.filter.module.CustomerFilterModule
import com.cylelor.dafang.homepages.customer.filter.viewholder.CustomerFilterBaseHolder
import com.cylelor.dafang.homepages.customer.filter.viewholder.CustomerFilterMultiHolder
import com.cylelor.dafang.homepages.customer.filter.viewholder.CustomerFilterSingleHolder

class AdapterFilter : RecyclerView.Adapter<CustomerFilterBaseHolder>() {
    private var listener: (CustomerFilterBaseHolder.CallBack.() -> Unit)? = null
    val data = mutableListOf<CustomerFilterModule>()

    fun setListener(listener: CustomerFilterBaseHolder.CallBack.() -> Unit) {
        this.listener = listener
    }

    fun setData(list: List<CustomerFilterModule>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomerFilterBaseHolder {
        return when (viewType) {
            CustomerFilterModule.SINGLE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_customer_filter, null)
                CustomerFilterSingleHolder(view)
            }
            CustomerFilterModule.MULTI -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_customer_filter_multi, null)
                CustomerFilterMultiHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_customer_filter, null)
                CustomerFilterSingleHolder(view)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The value comes straight from the module, so it must match the constants handled in
        // onCreateViewHolder. For example, MULTI (1) gets the multi layout.
        return data[position].viewType
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: CustomerFilterBaseHolder, position: Int) {
        holder.set(data[position])
        listener?.let {
            holder.setCallBack(it)
        }
    }

    /**
     * Only title and isSelect are restored. tag, map and hitTitle keep their current values, and a
     * module whose defaultTitle is empty ends up with an empty title.
     */
    fun resetFilter() {
        data.forEach {
            it.title = it.defaultTitle
            it.isSelect = false
        }
        notifyDataSetChanged()
    }
}
