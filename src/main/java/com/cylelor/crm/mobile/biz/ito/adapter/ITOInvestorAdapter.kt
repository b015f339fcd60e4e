/*
 * Holds a mutable list of RespITOAppointDTO rows and binds each one to an ITOInvestorViewHolder
 * inflated from view_ito_investor_list_item. setData, getItemCount and onBindViewHolder all read
 * this same list.
 */
package com.cylelor.crm.mobile.biz.ito.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.networks.responses.RespITOAppoint

class ITOInvestorAdapter : RecyclerView.Adapter<ITOInvestorViewHolder>() {

    val data = mutableListOf<RespITOAppoint.RespITOAppointDTO>()

    fun setData(list: List<RespITOAppoint.RespITOAppointDTO>) {
        data.clear()
        data.addAll(list)
        // A full redraw is signalled because the whole list is swapped, not diffed item by item.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ITOInvestorViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_ito_investor_list_item, parent, false)
        return ITOInvestorViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ITOInvestorViewHolder, position: Int) {
        holder.setData(data[position])
    }

}
