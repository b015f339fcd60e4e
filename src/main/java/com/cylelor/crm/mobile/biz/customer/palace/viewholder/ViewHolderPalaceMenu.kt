/*
 * Binds a selectable menu row and reports taps on it. set stores the item and styles the title and
 * a marker image by the item's selection flag. The click listener hands that stored item to the
 * caller's callback and then records the click with the Sensors Data tracker.
 */
package com.cylelor.crm.mobile.biz.customer.palace.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.crm.mobile.biz.customer.palace.module.ModulePalaceMenu
import com.cylelor.crm.mobile.extensions.color
import com.weldera.itolib.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class ViewHolderPalaceMenu(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * set must run before any tap is delivered, or reading this lateinit field throws.
     */
    lateinit var item: ModulePalaceMenu

    class CallBack(val item: ModulePalaceMenu)

    /**
     * The listener reads item at tap time, so after the holder is rebound the callback receives
     * the newly bound item.
     */
    fun setCallBack(listener: (CallBack) -> (Unit)) {
        itemView.setOnClickListener {
            listener.invoke(CallBack(item))
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    fun set(item: ModulePalaceMenu) {
        this.item = item
        val tvTitle = itemView.findViewById<AppCompatTextView>(R.id.tv_title)
        val ivStaff = itemView.findViewById<AppCompatImageView>(com.cylelor.crm.mobile.R.id.iv_staff)
        tvTitle.text = item.title
        tvTitle.setTextColor(itemView.context.color(if (item.isSelect) com.cylelor.crm.mobile.R.color.color_FF4F25 else com.cylelor.crm.mobile.R.color.color_999999))
        // The marker image is shown only for the selected row and removed from layout otherwise.
        ivStaff.visibility = if (item.isSelect) View.VISIBLE else View.GONE
    }
}
