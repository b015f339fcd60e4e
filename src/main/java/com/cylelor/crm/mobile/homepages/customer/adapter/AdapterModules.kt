/*
 * Shows navigation modules, one row each, replacing the whole list on setData and binding each
 * entry through its holder.
 */
package com.cylelor.crm.mobile.homepages.customer.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.homepages.customer.viewholder.ViewHolderModules
import com.cylelor.crm.mobile.networks.models.Navigation

class AdapterModules : RecyclerView.Adapter<ViewHolderModules>() {

    private val data = mutableListOf<Navigation.Navi>()

    /**
     * Copies the entries in, so the adapter keeps its own list apart from the caller's.
     */
    fun setData(list: List<Navigation.Navi>){
        data.clear()
        data.addAll(list)
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderModules {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_customer_role_item, parent, false)
        return ViewHolderModules(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolderModules, position: Int) {
        holder.set(data[position])
    }
}
