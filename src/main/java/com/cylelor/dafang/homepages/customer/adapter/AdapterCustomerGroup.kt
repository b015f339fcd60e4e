/*
 * Shows customer groups. setData swaps in a copy of the given list and refreshes every row, and
 * each row is a ViewHolderCustomerGroup bound to the group at its position.
 */
package com.cylelor.dafang.homepages.customer.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.dafang.R
import com.cylelor.dafang.homepages.customer.viewholder.ViewHolderCustomerGroup
import com.cylelor.dafang.networks.models.CustomerGroup

class AdapterCustomerGroup : RecyclerView.Adapter<ViewHolderCustomerGroup>(){
    /**
     * Owned by the adapter and changed only by setData, so the caller's list can change later
     * without affecting the rows shown.
     */
    private val data= mutableListOf<CustomerGroup>()

    fun setData(l:List<CustomerGroup>){
        data.clear()
        data.addAll(l)
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderCustomerGroup {
        return ViewHolderCustomerGroup(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.view_customer_group_item, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolderCustomerGroup, position: Int) {
        holder.set(data[position])
    }


}
