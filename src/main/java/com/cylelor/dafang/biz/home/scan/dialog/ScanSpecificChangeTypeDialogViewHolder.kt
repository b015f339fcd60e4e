/*
 * Shows one QR code type name and posts it as a change event on the shared event bus when the row
 * is tapped.
 */
package com.cylelor.dafang.biz.home.scan.dialog

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.crm.mobile.R
import com.cylelor.dafang.events.ScanSpecificQrcodeChangeEvent
import com.cylelor.dafang.networks.responses.RespSpecificQrcode
import com.cylelor.dafang.utils.StringUtil
import com.calnonex.koala.eventhub.EventBus

class ScanSpecificChangeTypeDialogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun setData(item: RespSpecificQrcode.RespSpecificQrcodeDTO) {
        val name = itemView.findViewById<AppCompatTextView>(R.id.tv_name)
        // Falls back to "--" when there is no name.
        name.text = StringUtil.getString(item.name, "--")
        itemView.setOnClickListener {
            // A listener reached through the event bus receives the entry; nothing is returned to
            // the adapter.
            EventBus.default.post(ScanSpecificQrcodeChangeEvent(item))
        }
    }
}
