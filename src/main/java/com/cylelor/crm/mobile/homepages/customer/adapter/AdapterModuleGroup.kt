/*
 * Shows module groups, one row each. Rows are replaced as a whole through setData and bound by
 * passing each group to its holder.
 */
package com.cylelor.crm.mobile.homepages.customer.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.homepages.customer.bean.CustomerModuleGroupDTO
import com.cylelor.crm.mobile.homepages.customer.viewholder.ViewHolderModuleGroup

class AdapterModuleGroup : RecyclerView.Adapter<ViewHolderModuleGroup>() {

    private val data = mutableListOf<CustomerModuleGroupDTO>()

    /**
     * Clears the list, then copies in the new items. An empty list leaves no rows.
     */
    fun setData(list: List<CustomerModuleGroupDTO>){
        data.clear()
        data.addAll(list)
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderModuleGroup {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_customer_module_group_item, parent, false)
        return ViewHolderModuleGroup(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolderModuleGroup, position: Int) {
        holder.set(data[position])
    }
}
