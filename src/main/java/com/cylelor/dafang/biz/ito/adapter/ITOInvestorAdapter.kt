/*
 * Keeps its own copy of the appointment DTOs and binds each one to an ITOInvestorViewHolder built
 * from the list-item layout. setData replaces the whole list and redraws everything, so rows never
 * change one at a time.
 */
package com.cylelor.dafang.biz.ito.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.dafang.R
import com.cylelor.dafang.networks.responses.RespITOAppoint

class ITOInvestorAdapter : RecyclerView.Adapter<ITOInvestorViewHolder>() {

    /**
     * Only setData writes this list, and getItemCount and onBindViewHolder read from it.
     */
    val data = mutableListOf<RespITOAppoint.RespITOAppointDTO>()

    fun setData(list: List<RespITOAppoint.RespITOAppointDTO>){
        // Clearing and then copying means later changes to the caller's list do not appear until
        // setData is called again.
        this.data.clear()
        this.data.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ITOInvestorViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_ito_investor_list_item, parent, false)

        return ITOInvestorViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ITOInvestorViewHolder, position: Int) {
        val projectData = data[position]
        holder.setData(projectData)
    }
}
