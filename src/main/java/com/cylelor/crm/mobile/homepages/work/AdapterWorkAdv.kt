/*
 * Displays a list of WorkAdvItem entries in a RecyclerView, inflating view_work_adv_item for each
 * row and handing the item at each position to ViewHolderWorkAdv.setData.
 */
package com.cylelor.crm.mobile.homepages.work

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.networks.models.WorkAdvItem

class AdapterWorkAdv(private val advItems: MutableList<WorkAdvItem>) : RecyclerView.Adapter<ViewHolderWorkAdv>() {
    /**
     * Replaces the whole contents of the list given to the constructor and then redraws every row,
     * since no per-item change is worked out.
     */
    fun setData(l: List<WorkAdvItem>) {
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

    override fun onBindViewHolder(vh: ViewHolderWorkAdv, position: Int) {
        vh.setData(advItems[position])
    }

}
