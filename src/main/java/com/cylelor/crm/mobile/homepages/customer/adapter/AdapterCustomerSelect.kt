/*
 * Shows the customer selection options. Unlike the other adapters here, it exposes its internal
 * list so callers can read the current items.
 */
package com.cylelor.crm.mobile.homepages.customer.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.homepages.customer.bean.CustomerSelectItem
import com.cylelor.crm.mobile.homepages.customer.viewholder.ViewHolderCustomerSelect

class AdapterCustomerSelect : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val data = mutableListOf<CustomerSelectItem>()

    /**
     * Returns the live backing list, not a copy. Changes made through it alter what is bound, but
     * the adapter is not notified until setData or a notify call follows.
     */
    fun getData(): MutableList<CustomerSelectItem>{
        return data
    }

    fun setData(list: List<CustomerSelectItem>){
        data.clear()
        data.addAll(list)
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_customer_select, parent, false)
        return ViewHolderCustomerSelect(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Only selection holders are bound; this check covers the base holder type the adapter is
        // declared with.
        if(holder is ViewHolderCustomerSelect){
            holder.set(data[position])
        }
    }
}
