/*
 * Binds a customer filter row with the same title-and-arrow layout as the multi holder, but with
 * its own pair of arrow drawables. set keeps the item, picks the orange or grey title colour from
 * isSelect and shows the unselected arrow. A click switches to the selected arrow and reports the
 * stored item through a CallBack.
 */
package com.cylelor.crm.mobile.homepages.customer.filter.viewholder

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.extensions.color
import com.cylelor.crm.mobile.extensions.drawable
import com.cylelor.crm.mobile.homepages.customer.filter.module.CustomerFilterModule

/**
 * 单选
 */
class CustomerFilterSingleHolder(itemView: View) : CustomerFilterBaseHolder(itemView) {
    private lateinit var title: AppCompatTextView
    private lateinit var arrow: AppCompatImageView
    private lateinit var item: CustomerFilterModule

    init {
        title = itemView.findViewById(R.id.customer_filter_title)
        arrow = itemView.findViewById(R.id.customer_filter_title_arrow)
    }

    /**
     * The lambda reads the item field when a click happens, so it always reports the item from the
     * latest set call.
     */
    override fun setCallBack(listener: (CallBack) -> Unit) {
        itemView.setOnClickListener {
            arrow.setImageDrawable(
                itemView.context.drawable(R.drawable.svg_ic_group_by_select)
            )
            if (!item.isSelect) {
                title.setTextColor(itemView.context.color(R.color.color_FF4F25))
            }
            listener.invoke(CallBack(item))
        }
    }

    override fun set(item: CustomerFilterModule) {
        this.item = item

        title.text = item.title
        if (item.isSelect) {
            title.setTextColor(itemView.context.color(R.color.color_FF4F25))
        } else {
            title.setTextColor(itemView.context.color(R.color.color_666666))
        }
        // The arrow is reset on each bind, so an icon changed by a click does not carry over to
        // another item.
        arrow.setImageDrawable(itemView.context.drawable(R.drawable.svg_ic_group_by))
    }
}
