/*
 * Adapter for customer select items. setData replaces the contents and refreshes the view. Each
 * row inflates item_customer_select as a ViewHolderCustomerSelect and is bound to the item at its
 * position.
 */
package com.cylelor.dafang.homepages.customer.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.dafang.R
import com.cylelor.dafang.homepages.customer.bean.CustomerSelectItem
import com.cylelor.dafang.homepages.customer.viewholder.ViewHolderCustomerSelect

class AdapterCustomerSelect : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Public and mutable; of the members shown, only setData also tells the view that the contents
     * changed.
     */
    val data = mutableListOf<CustomerSelectItem>()
    fun setData(list:MutableList<CustomerSelectItem>){
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflated with its parent, so the item's root keeps its layout params.
        return ViewHolderCustomerSelect(LayoutInflater.from(parent.context).inflate(R.layout.item_customer_select, parent, false))
    }

    override fun getItemCount(): Int {
       return data.size
    }

    /**
     * Only ViewHolderCustomerSelect holders get bound; the safe cast skips any other holder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? ViewHolderCustomerSelect)?.set(data[position])
    }
}
