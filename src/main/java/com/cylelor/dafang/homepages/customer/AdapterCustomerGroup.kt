/*
 * Adapter for customer groups that keeps its own list. setData replaces the whole list and
 * triggers a full refresh. Each row is drawn by ViewHolderCustomerGroup.set from the item at its
 * position.
 */
package com.cylelor.dafang.homepages.customer

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.dafang.R
import com.cylelor.dafang.networks.models.CustomerGroup

class AdapterCustomerGroup : RecyclerView.Adapter<ViewHolderCustomerGroup>() {

    private val data = mutableListOf<CustomerGroup>()

    /**
     * The items are copied into the adapter's own list, so later changes to the caller's list do
     * not show up until setData is called again.
     */
    fun setData(l: List<CustomerGroup>) {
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
