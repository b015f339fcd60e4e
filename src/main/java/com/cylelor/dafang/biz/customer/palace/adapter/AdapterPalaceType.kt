/*
 * Lists ModulePalaceType entries, each wrapping its own list of items, in a RecyclerView. setData
 * copies in a new list and redraws all rows, and each bind hands one entry to
 * ViewHolderPalaceType.set.
 */
package com.cylelor.dafang.biz.customer.palace.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.dafang.R
import com.cylelor.dafang.biz.customer.palace.module.ModulePalaceType
import com.cylelor.dafang.biz.customer.palace.viewholder.ViewHolderPalaceType

class AdapterPalaceType : RecyclerView.Adapter<ViewHolderPalaceType>() {
    val data = mutableListOf<ModulePalaceType>()

    fun setData(list: List<ModulePalaceType>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderPalaceType {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_customer_palace_type, null)
        return ViewHolderPalaceType(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolderPalaceType, position: Int) {
        // position always stays below data.size, because getItemCount reports that size.
        holder.set(data[position])
    }

}
