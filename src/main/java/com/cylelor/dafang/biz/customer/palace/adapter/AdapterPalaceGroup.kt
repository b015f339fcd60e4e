/*
 * Feeds a RecyclerView from the ModulePalaceGroup entries held in data. setDada swaps in a new
 * list and redraws every row, and each bind passes one entry and its index to
 * ViewHolderPalaceGroup.set.
 */
package com.cylelor.dafang.biz.customer.palace.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.dafang.R
import com.cylelor.dafang.biz.customer.palace.module.ModulePalaceGroup
import com.cylelor.dafang.biz.customer.palace.viewholder.ViewHolderPalaceGroup

class AdapterPalaceGroup : RecyclerView.Adapter<ViewHolderPalaceGroup>() {

    val data = mutableListOf<ModulePalaceGroup>()

    /**
     * Copies the elements in, so later changes to the caller's list are not seen. Passing data
     * itself leaves the list empty, because clear runs before addAll.
     */
    fun setDada(list: List<ModulePalaceGroup>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderPalaceGroup {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_customer_palace_group, null)
        return ViewHolderPalaceGroup(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolderPalaceGroup, position: Int) {
        holder.set(data[position], position)
    }
}
