/*
 * Binds one SettingModule to a title and a switch, and sends each user toggle to the server. On a
 * toggle, the module's status flips between "1" and "0". It is then packed with its type and title
 * into a one-item list and sent as a JSON PATCH, and the click is reported to analytics.
 */
package com.cylelor.crm.mobile.homepages.mine.setting.viewholder

import android.view.View
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.crm.mobile.homepages.mine.setting.module.SettingModule
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.networks.responses.RespMessageSetting
import com.cylelor.crm.mobile.networks.responses.RespMessageSettingGroup
import com.weldera.itolib.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.calnonex.slothrestme.request

class SettingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun setView(module: SettingModule){
        val textView = itemView.findViewById<TextView>(R.id.tv_title)
        val switch = itemView.findViewById<Switch>(com.cylelor.crm.mobile.R.id.switch_message_setting)
        // Dropping the old listener first stops the isChecked assignment below from sending a
        // request when a recycled row is rebound.
        switch.setOnCheckedChangeListener(null)
        switch.isChecked = module.status=="1"
        textView.text = module.title
        switch.setOnCheckedChangeListener { buttonView, _ ->
            val data:MutableList<RespMessageSetting> = ArrayList()
            val respMessageSetting = RespMessageSetting()
            // The new status comes from the stored value, not from the switch, so "1" becomes "0"
            // and any other value becomes "1".
            module.status = if (module.status=="1") "0" else "1"
            respMessageSetting.msgStatus = module.status
            respMessageSetting.msgType = module.type
            respMessageSetting.msgTypeName = module.title
            data.add(respMessageSetting)
            request(RestConstants.UPGRADE_MESSAGE_SETTING)
                .jsonObject(data)
                .onSuccess<RespMessageSettingGroup> { response ->
                    if (response.error()) {
                        return@onSuccess
                    }
                }.patch()
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView)
        }
    }
}
