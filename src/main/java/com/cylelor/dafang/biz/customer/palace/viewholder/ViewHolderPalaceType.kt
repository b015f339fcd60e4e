/*
 * Binds a row that holds its own nested vertical list. Each call to set builds a fresh
 * LinearLayoutManager and AdapterPalaceTypeItem and passes item.data to that adapter.
 */
package com.cylelor.dafang.biz.customer.palace.viewholder

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylelor.dafang.R
import com.cylelor.dafang.biz.customer.palace.adapter.AdapterPalaceTypeItem
import com.cylelor.dafang.biz.customer.palace.module.ModulePalaceType

class ViewHolderPalaceType(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun set(item: ModulePalaceType) {
        val rvPalaceTypeItem: RecyclerView = itemView.findViewById(R.id.rv_palace_type_item)
        rvPalaceTypeItem.layoutManager = LinearLayoutManager(itemView.context)
        // A new adapter per bind replaces the one a recycled holder carried, so entries from the
        // previous row are never shown.
        val adapterPalaceTypeItem = AdapterPalaceTypeItem()
        rvPalaceTypeItem.adapter = adapterPalaceTypeItem
        adapterPalaceTypeItem.setData(item.data)
    }
}
