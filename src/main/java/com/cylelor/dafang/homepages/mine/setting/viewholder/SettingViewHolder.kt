/*
 * Binds one setting row to a title and a switch, and sends each toggle to the server as a
 * one-element list in a PATCH request. The module's status is changed before the request is sent.
 * If the response reports an error, the previous status is put back and the row is rebound, but
 * only while this view still shows that same module object.
 */
package com.cylelor.dafang.homepages.mine.setting.viewholder

import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.dafang.homepages.mine.setting.module.SettingModule
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.responses.RespMessageSetting
import com.cylelor.dafang.networks.responses.RespMessageSettingGroup
import com.weldera.itolib.R
import com.calnonex.slothrestme.SlothString

class SettingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun setView(module: SettingModule) {
        val tvTitle = itemView.findViewById<TextView>(R.id.tv_title)
        val switch = itemView.findViewById<Switch>(com.cylelor.dafang.R.id.switch_message_setting)
        // Only the exact string "1" checks the switch; the old row's listener is dropped first.
        switch.setOnCheckedChangeListener(null)
        switch.isChecked = module.status == "1"
        tvTitle.text = module.title
        // The tag records which module this recycled view now shows, so a late response for an
        // earlier row cannot redraw whatever row the view holds now.
        itemView.tag = module

        switch.setOnCheckedChangeListener { _, _ ->
            val list = mutableListOf<Any>()
            val setting = RespMessageSetting()
            val previousStatus = module.status
            // Flips between "1" and "0"; any other value, such as an empty status, becomes "1".
            module.status = if (module.status == "1") "0" else "1"
            setting.msgStatus = module.status
            setting.msgType = module.type
            setting.msgTypeName = module.title
            list.add(setting)
            SlothString.request(RestConstants.UPGRADE_MESSAGE_SETTING)
                    .jsonObject(list)
                    .onSuccess(RespMessageSettingGroup::class.java) {
                        if (it.error()) {
                            module.status = previousStatus
                            // Rebinding sets the switch back to the restored status while its
                            // listener is removed, so the rollback does not send a second request.
                            if (itemView.tag === module) setView(module)
                        }
                    }.patch()
        }
    }

}
