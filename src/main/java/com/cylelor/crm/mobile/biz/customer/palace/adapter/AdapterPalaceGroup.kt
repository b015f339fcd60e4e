/*
 * Feeds a RecyclerView with group rows: setDada replaces the held list and triggers a full rebind,
 * and each bind hands one ModulePalaceGroup plus its index to a ViewHolderPalaceGroup.
 */
package com.cylelor.crm.mobile.biz.customer.palace.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.biz.customer.palace.module.ModulePalaceGroup
import com.cylelor.crm.mobile.biz.customer.palace.viewholder.ViewHolderPalaceGroup

class AdapterPalaceGroup : RecyclerView.Adapter<ViewHolderPalaceGroup>() {

    val data = mutableListOf<ModulePalaceGroup>()

    /**
     * Copies the elements into data, so later changes to the caller's list are not seen; an empty
     * list leaves no rows.
     */
    fun setDada(list: List<ModulePalaceGroup>) {
        this.data.clear()
        this.data.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderPalaceGroup {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_customer_palace_group, null)
        return ViewHolderPalaceGroup(view)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: ViewHolderPalaceGroup, position: Int) {
        holder.set(data[position], position)
    }
}
