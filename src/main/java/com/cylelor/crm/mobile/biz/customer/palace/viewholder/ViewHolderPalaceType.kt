/*
 * Binds a row that holds a nested vertical list. Each bind gives the inner RecyclerView a new
 * linear layout manager and a new AdapterPalaceTypeItem, then loads the item's data into it.
 */
package com.cylelor.crm.mobile.biz.customer.palace.viewholder

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.biz.customer.palace.adapter.AdapterPalaceTypeItem
import com.cylelor.crm.mobile.biz.customer.palace.module.ModulePalaceType

class ViewHolderPalaceType(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun set(item: ModulePalaceType) {
        val rlPalace = itemView.findViewById<RecyclerView>(R.id.rv_palace_type_item)
        rlPalace.layoutManager = LinearLayoutManager(itemView.context)
        // A fresh adapter per bind keeps rebound rows from sharing inner list state.
        val adapter = AdapterPalaceTypeItem()
        rlPalace.adapter = adapter
        adapter.setData(item.data)
    }
}
