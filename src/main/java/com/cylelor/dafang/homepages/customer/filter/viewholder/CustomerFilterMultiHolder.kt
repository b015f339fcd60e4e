/*
 * Binds one filter-bar row, made of a title and an arrow icon, and handles taps on the whole row.
 * set stores the item and draws the resting state: the title color follows item.isSelect and the
 * arrow shows its default icon. A tap switches the arrow to its selected icon, highlights the
 * title and passes the item on. isSelect is not changed here, so the next set call redraws the row
 * from isSelect.
 */
package com.cylelor.dafang.homepages.customer.filter.viewholder

import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.cylelor.dafang.R
import com.cylelor.dafang.extensions.color
import com.cylelor.dafang.extensions.drawable
import com.cylelor.dafang.homepages.customer.filter.module.CustomerFilterModule

class CustomerFilterMultiHolder(itemView: View) : CustomerFilterBaseHolder(itemView) {

    private var title: AppCompatTextView
    private var arrow: AppCompatImageView
    private lateinit var item: CustomerFilterModule

    init {
        title = itemView.findViewById(R.id.customer_filter_title)
        arrow = itemView.findViewById(R.id.customer_filter_title_arrow)
    }

    /**
     * set must run before any tap, because the click handler reads the lateinit item.
     */
    override fun setCallBack(listener: (CallBack) -> Unit) {
        itemView.setOnClickListener {
            arrow.setImageDrawable(drawable(itemView.context, R.drawable.svg_ic_group_filter_select))

            // A selected item already has this color from set, so the title is recolored only when
            // isSelect is false.
            if (!item.isSelect)
                title.setTextColor(color(itemView.context, R.color.color_FF4F25))

            listener.invoke(CustomerFilterBaseHolder.CallBack(item))
        }
    }

    override fun set(item: CustomerFilterModule) {
        this@CustomerFilterMultiHolder.item = item
        title.text = item.title

        if (item.isSelect) title.setTextColor(color(itemView.context, R.color.color_FF4F25))
        else title.setTextColor(color(itemView.context, R.color.color_666666))

        arrow.setImageDrawable(drawable(itemView.context, R.drawable.svg_ic_group_filter))
    }

}
