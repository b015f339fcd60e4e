/*
 * Draws one CustomerServiceTypeModule row and reports clicks on it. set stores the module and
 * paints the title and count, highlighting both when isSelect is true. setCallBack makes a click
 * pass the stored module's type, wrapped in CallBack, to the listener.
 */
package com.cylelor.crm.mobile.biz.customer.customerservice.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.crm.mobile.biz.customer.customerservice.module.CustomerServiceTypeModule
import com.cylelor.crm.mobile.extensions.color
import com.cylelor.crm.mobile.extensions.drawable
import com.weldera.itolib.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class CustomerServiceViewHolder(containerView: View) : RecyclerView.ViewHolder(containerView) {

    /**
     * Must be assigned by set before any click arrives, because the click handler reads it and an
     * unassigned lateinit throws.
     */
    lateinit var item: CustomerServiceTypeModule

    fun set(item: CustomerServiceTypeModule) {
        this.item = item
        // View ids come from the imported R, while colors and drawables use the app's own R
        // written out in full.
        val tvTitle = itemView.findViewById<AppCompatTextView>(R.id.tv_title)
        val tvCount = itemView.findViewById<AppCompatTextView>(R.id.tv_count)
        
        tvTitle.text = item.title
        tvCount.text = item.count
        if (item.isSelect) {
            tvTitle.setTextColor(itemView.context.color(com.cylelor.crm.mobile.R.color.color_FF4F28))
            tvCount.setTextColor(itemView.context.color(com.cylelor.crm.mobile.R.color.color_FFFFFF))
            tvCount.background = itemView.context.drawable(com.cylelor.crm.mobile.R.drawable.gradient_customer_service_type)
        } else {
            tvTitle.setTextColor(itemView.context.color(com.cylelor.crm.mobile.R.color.color_333333))
            tvCount.setTextColor(itemView.context.color(com.cylelor.crm.mobile.R.color.color_999999))
            tvCount.background = null
        }
    }

    fun setCallBack(listener: ((CallBack) -> Unit)) {
        itemView.setOnClickListener {
            // The type is read when the click happens, so after rebinding the holder reports its
            // new row.
            listener.invoke(CallBack(item.type))
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    class CallBack(val type: String)
}
