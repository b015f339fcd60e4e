/*
 * Binds one CustomerServiceTypeModule to a row view and reports clicks on it. set must run before
 * a click registered by setCallBack can fire, because the click reads the lateinit item; the
 * adapter calls them in that order. A selected row gets a highlighted title, white count text and
 * a gradient background. Other rows get grey colours and no background, which also clears the
 * styling a recycled row had.
 */
package com.cylelor.dafang.biz.customer.customerservice.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.dafang.biz.customer.customerservice.module.CustomerServiceTypeModule
import com.cylelor.dafang.extensions.color
import com.cylelor.dafang.extensions.drawable
import com.weldera.itolib.R

class CustomerServiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    lateinit var item: CustomerServiceTypeModule


    /**
     * Carries the clicked row's type string to the receiver lambda.
     */
    class CallBack(val type: String)

    fun set(item: CustomerServiceTypeModule) {
        this.item = item;
        val title: AppCompatTextView = itemView.findViewById(R.id.tv_title)
        val count: AppCompatTextView = itemView.findViewById(com.cylelor.crm.mobile.R.id.tv_count)
        title.text = item.title
        count.text = item.count
        if (item.isSelect) {
            title.setTextColor(itemView.context.color(com.cylelor.dafang.R.color.color_FF4F28))
            count.setTextColor(itemView.context.color(com.cylelor.dafang.R.color.color_FFFFFF))
            count.background = itemView.context.drawable(com.cylelor.dafang.R.drawable.gradient_customer_service_type)
        } else {
            title.setTextColor(itemView.context.color(com.cylelor.dafang.R.color.color_333333))
            count.setTextColor(itemView.context.color(com.cylelor.dafang.R.color.color_999999))
            count.background = null
        }
    }

    fun setCallBack(listener: (CallBack.() -> Unit)) {
        itemView.setOnClickListener {
            listener(CallBack(item.type))
        }
    }

}
