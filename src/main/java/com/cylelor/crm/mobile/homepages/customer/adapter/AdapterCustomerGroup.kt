/*
 * Shows customer groups, one row each. setData replaces the rows, and every row is bound by
 * passing its group to the holder's set method.
 */
package com.cylelor.crm.mobile.homepages.customer.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.homepages.customer.viewholder.ViewHolderCustomerGroup
import com.cylelor.crm.mobile.networks.models.CustomerGroup

class AdapterCustomerGroup : RecyclerView.Adapter<ViewHolderCustomerGroup>() {

    private val data = mutableListOf<CustomerGroup>()

    /**
     * Copies the items into the internal list, so changes the caller makes to the passed list
     * afterwards do not reach the adapter until setData is called again.
     */
    fun setData(l: MutableList<CustomerGroup>){
        data.clear()
        data.addAll(l)
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderCustomerGroup {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_customer_group_item, parent, false)
        return ViewHolderCustomerGroup(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolderCustomerGroup, position: Int) {
        holder.set(data[position])
    }
}
