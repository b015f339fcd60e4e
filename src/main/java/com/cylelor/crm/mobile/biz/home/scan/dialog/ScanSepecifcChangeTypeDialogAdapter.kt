/*
 * Backs the scan dialog's list by keeping its own copy of the QR code type entries. It inflates
 * one item_scan_specific_dialog row per entry and hands each entry to its view holder.
 */
package com.cylelor.crm.mobile.biz.home.scan.dialog

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.networks.responses.RespSpecificQrcode

class ScanSepecifcChangeTypeDialogAdapter : RecyclerView.Adapter<ScanSpecificChangeTypeDialogViewHolder>() {
    private val mData: MutableList<RespSpecificQrcode.RespSpecificQrcodeDTO> = mutableListOf()

    fun setData(mData: List<RespSpecificQrcode.RespSpecificQrcodeDTO>) {
        // Clearing and then copying means the caller's list can change later without affecting the
        // rows. Every call redraws the whole list.
        this.mData.clear()
        this.mData.addAll(mData)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScanSpecificChangeTypeDialogViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_scan_specific_dialog, parent, false)
        return ScanSpecificChangeTypeDialogViewHolder(itemView)
    }

    override fun getItemCount() = mData.size

    override fun onBindViewHolder(holder: ScanSpecificChangeTypeDialogViewHolder, position: Int) {
        holder.setData(mData[position])
    }
}
