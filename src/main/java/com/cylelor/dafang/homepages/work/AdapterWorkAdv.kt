/*
 * Feeds advertisement items into a RecyclerView, inflating one row layout per item and handing
 * each row's item to its holder to bind.
 */
package com.cylelor.dafang.homepages.work

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.dafang.R
import com.cylelor.dafang.networks.models.WorkAdvItem

class AdapterWorkAdv(private val advItems: MutableList<WorkAdvItem>) : RecyclerView.Adapter<ViewHolderWorkAdv>() {
    fun setData(l:List<WorkAdvItem>){
        // The constructor's list is cleared and refilled in place, so the caller's list object
        // changes too, and then every row is redrawn.
        advItems.clear()
        advItems.addAll(l)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderWorkAdv {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_work_adv_item, parent, false)
        return ViewHolderWorkAdv(view)
    }

    override fun getItemCount(): Int {
        return advItems.size
    }

    override fun onBindViewHolder(holder: ViewHolderWorkAdv, position: Int) {
        holder.setData(advItems[position])
    }
}
