/*
 * Shows one row's fundName and fundCode, and on tap opens ITOUtils.ITOfiles for that row.
 */
package com.cylelor.crm.mobile.biz.ito.adapter

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.networks.responses.RespITOAppoint
import com.cylelor.crm.mobile.utils.ITOUtils

class ITOInvestorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Views are looked up once per holder and reused on each rebind.
     */
    val name = itemView.findViewById<AppCompatTextView>(R.id.tv_investor_name)
    val id = itemView.findViewById<AppCompatTextView>(R.id.tv_investor_id)

    fun setData(dto: RespITOAppoint.RespITOAppointDTO) {
        name.text = dto.fundName
        id.text = dto.fundCode
        // The listener is replaced on every bind, so a recycled row always opens the dto it
        // currently shows.
        itemView.setOnClickListener {
            ITOUtils.ITOfiles(itemView.context, dto)
        }
    }

}
