/*
 * RecyclerView adapter that keeps its own list of QR code type entries and binds each one to a
 * ScanSpecificChangeTypeDialogViewHolder.
 */
package com.cylelor.dafang.biz.home.scan.dialog

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.dafang.R
import com.cylelor.dafang.networks.responses.RespSpecificQrcode

class ScanSepecifcChangeTypeDialogAdapter : RecyclerView.Adapter<ScanSpecificChangeTypeDialogViewHolder>() {

    private val data = mutableListOf<RespSpecificQrcode.RespSpecificQrcodeDTO>()

    /**
     * The adapter copies the entries into its private list, so later changes to the caller's list
     * do not show until setData is called again.
     */
    fun setData(list: List<RespSpecificQrcode.RespSpecificQrcodeDTO>) {
        data.clear()
        data.addAll(list)
        // The whole list is redrawn, because the replacement can change any row and the item
        // count.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScanSpecificChangeTypeDialogViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_scan_specific_dialog, parent, false)
        return ScanSpecificChangeTypeDialogViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ScanSpecificChangeTypeDialogViewHolder, position: Int) {
        holder.setData(data[position])
    }
}
