/*
 * Finds the name and id text views once for each holder, then fills them from a DTO's fundName and
 * fundCode on each bind. Tapping the row passes the context and the DTO to ITOUtils.ITOfiles.
 */
package com.cylelor.dafang.biz.ito.adapter

import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.cylelor.dafang.R
import com.cylelor.dafang.networks.responses.RespITOAppoint
import com.cylelor.dafang.utils.ITOUtils

class ITOInvestorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val name = itemView.findViewById<AppCompatTextView>(R.id.tv_investor_name)
    val id = itemView.findViewById<AppCompatTextView>(R.id.tv_investor_id)

    fun setData(dto: RespITOAppoint.RespITOAppointDTO){
        name.text = dto.fundName
        id.text = dto.fundCode

        // The listener is set again on every bind, so a recycled row opens the DTO that was bound
        // to it most recently.
        itemView.setOnClickListener {
            ITOUtils.ITOfiles(itemView.context, dto)
        }
    }

}
