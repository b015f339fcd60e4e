/*
 * Shows navigation entries (Navigation.Navi) as rows. setData replaces the copied list and
 * refreshes, and each row inflates view_customer_role_item as a ViewHolderModules.
 */
package com.cylelor.dafang.homepages.customer.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.dafang.R
import com.cylelor.dafang.homepages.customer.viewholder.ViewHolderModules
import com.cylelor.dafang.networks.models.Navigation

class AdapterModules : RecyclerView.Adapter<ViewHolderModules>(){
    private val data= mutableListOf<Navigation.Navi>()

    /**
     * Clears and then copies, and notifyDataSetChanged rebinds every row, since no finer change
     * events are sent.
     */
    fun setData(list:MutableList<Navigation.Navi>){
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderModules {
        return ViewHolderModules(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.view_customer_role_item, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * The holder fills its row from the Navi at this position.
     */
    override fun onBindViewHolder(holder: ViewHolderModules, position: Int) {
        holder.set(data[position])
    }


}
