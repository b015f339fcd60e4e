/*
 * Renders single ModulePalaceTypeItem entries, passing each item with its list position to
 * ViewHolderPalaceTypeItem; setData replaces the contents and forces a full rebind.
 */
package com.cylelor.crm.mobile.biz.customer.palace.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.biz.customer.palace.module.ModulePalaceTypeItem
import com.cylelor.crm.mobile.biz.customer.palace.viewholder.ViewHolderPalaceTypeItem

class AdapterPalaceTypeItem : RecyclerView.Adapter<ViewHolderPalaceTypeItem>() {
    val data = mutableListOf<ModulePalaceTypeItem>()

    /**
     * An empty list clears every row.
     */
    fun setData(list: List<ModulePalaceTypeItem>) {
        this.data.clear()
        this.data.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderPalaceTypeItem {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_customer_palace_type_item, null)
        return ViewHolderPalaceTypeItem(view)
    }

    override fun getItemCount() = data.size

    /**
     * The position is the adapter index at bind time, from 0 to data.size minus 1; with three
     * items the holders get 0, 1 and 2.
     */
    override fun onBindViewHolder(holder: ViewHolderPalaceTypeItem, position: Int) {
        holder.set(data[position], position)
    }
}
