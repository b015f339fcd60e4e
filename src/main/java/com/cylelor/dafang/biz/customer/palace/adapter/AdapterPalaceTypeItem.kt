/*
 * Shows ModulePalaceTypeItem rows in a RecyclerView. setData copies the given list into data and
 * redraws every row, and each bind passes the entry and its index to ViewHolderPalaceTypeItem.set.
 */
package com.cylelor.dafang.biz.customer.palace.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.dafang.R
import com.cylelor.dafang.biz.customer.palace.module.ModulePalaceTypeItem
import com.cylelor.dafang.biz.customer.palace.viewholder.ViewHolderPalaceTypeItem

class AdapterPalaceTypeItem : RecyclerView.Adapter<ViewHolderPalaceTypeItem>() {

    val data = mutableListOf<ModulePalaceTypeItem>()

    /**
     * Takes a MutableList, so a ModulePalaceType's data list can be passed directly. An empty list
     * clears all rows.
     */
    fun setData(list: MutableList<ModulePalaceTypeItem>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderPalaceTypeItem {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_customer_palace_type_item, null)
        return ViewHolderPalaceTypeItem(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolderPalaceTypeItem, position: Int) {

        holder.set(data[position], position)
    }
}
