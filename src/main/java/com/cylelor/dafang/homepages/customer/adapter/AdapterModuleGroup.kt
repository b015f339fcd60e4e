/*
 * Shows module groups. setData copies a list of CustomerModuleGroupDTO and refreshes, and each row
 * inflates view_customer_module_group_item as a ViewHolderModuleGroup bound to its entry.
 */
package com.cylelor.dafang.homepages.customer.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.dafang.R
import com.cylelor.dafang.homepages.customer.bean.CustomerModuleGroupDTO
import com.cylelor.dafang.homepages.customer.viewholder.ViewHolderModuleGroup

class AdapterModuleGroup : RecyclerView.Adapter<ViewHolderModuleGroup>(){
        private val data= mutableListOf<CustomerModuleGroupDTO>()

        /**
         * The elements are copied, so the caller keeps its own list, and every row is rebound
         * afterward.
         */
        fun setData(list:MutableList<CustomerModuleGroupDTO>){
            data.clear()
            data.addAll(list)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderModuleGroup {
           return ViewHolderModuleGroup(LayoutInflater.from(parent.context).inflate(R.layout.view_customer_module_group_item, parent, false))
        }

        override fun getItemCount(): Int {
            return data.size
        }

        /**
         * The position comes from RecyclerView and indexes the same list that getItemCount
         * reports.
         */
        override fun onBindViewHolder(holder: ViewHolderModuleGroup, position: Int) {
            holder.set(data[position])
        }
}
