/*
 * Binds a selectable package row. set stores the item, shows its name and colors the title by
 * selection. The click listener passes the stored item to the caller's callback, then logs the
 * click with the Sensors Data tracker. set must be called before a tap can arrive, because the
 * callback reads the lateinit item.
 */
package com.cylelor.crm.mobile.biz.customer.palace.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.crm.mobile.biz.customer.palace.module.ModulePalacePackage
import com.cylelor.crm.mobile.extensions.color
import com.weldera.itolib.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class ViewHolderPalacePackage(itemView: View) : RecyclerView.ViewHolder(itemView) {
    lateinit var item: ModulePalacePackage

    class CallBack(val item: ModulePalacePackage)

    /**
     * Register this once per holder. The lambda reads item when tapped, so it follows whichever
     * item was bound last.
     */
    fun setCallBack(listener: (CallBack) -> (Unit)) {
        itemView.setOnClickListener {
            listener.invoke(CallBack(item))
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    fun set(item: ModulePalacePackage) {
        this.item = item
        val tvTitle = itemView.findViewById<AppCompatTextView>(R.id.tv_title)
        // A null name clears the title, so a recycled row does not keep the previous item's text.
        item.name?.let {
            tvTitle.text = it
        } ?: run { tvTitle.text = "" }
        // Both branches set a color, so a recycled row never keeps the selected color from a
        // previous item.
        if (item.isSelect) {
            tvTitle.setTextColor(itemView.context.color(com.cylelor.crm.mobile.R.color.color_FF4F25))

        } else {
            tvTitle.setTextColor(itemView.context.color(com.cylelor.crm.mobile.R.color.color_333333))
        }
    }
}
