/*
 * Binds a QR code type name into a dialog row. On tap, it posts a ScanSpecificQrcodeChangeEvent
 * carrying that entry to EventBus.default.
 */
package com.cylelor.crm.mobile.biz.home.scan.dialog

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.events.ScanSpecificQrcodeChangeEvent
import com.cylelor.crm.mobile.networks.responses.RespSpecificQrcode
import com.cylelor.crm.mobile.utils.StringUtil
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.calnonex.koala.eventhub.EventBus

class ScanSpecificChangeTypeDialogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun setData(item: RespSpecificQrcode.RespSpecificQrcodeDTO) {
        val tv_name = itemView.findViewById<AppCompatTextView>(R.id.tv_name)
        tv_name.text = StringUtil.getString(item.name, "--")
        // Tapping does not dismiss the dialog here; only the event is posted and the click is
        // tracked.
        itemView.setOnClickListener {
            EventBus.default.post(ScanSpecificQrcodeChangeEvent(item))
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }
}
