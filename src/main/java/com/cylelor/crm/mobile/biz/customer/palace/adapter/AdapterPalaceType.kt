/*
 * Drives a list whose rows each take one ModulePalaceType, a group of type items; setData swaps
 * the whole list and rebinds every row.
 */
package com.cylelor.crm.mobile.biz.customer.palace.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.biz.customer.palace.module.ModulePalaceType
import com.cylelor.crm.mobile.biz.customer.palace.viewholder.ViewHolderPalaceType

class AdapterPalaceType : RecyclerView.Adapter<ViewHolderPalaceType>() {

    /**
     * Public and mutable; edits made directly here do not show until a notify method runs, as it
     * does in setData.
     */
    val data = mutableListOf<ModulePalaceType>()

    fun setData(list: List<ModulePalaceType>) {
        this.data.clear()
        this.data.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderPalaceType {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_customer_palace_type, null)
        return ViewHolderPalaceType(view)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: ViewHolderPalaceType, position: Int) {
        holder.set(data[position])
    }
}
