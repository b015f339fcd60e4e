/*
 * Binds a filter-bar row that has a title and an arrow, the same as the multi variant except for
 * the two arrow icons. set stores the item, colors the title by isSelect and shows the resting
 * arrow. A tap shows the selected arrow, highlights an unselected title and sends the item to the
 * listener. isSelect stays unchanged, so rebinding returns the row to its resting look.
 */
package com.cylelor.dafang.homepages.customer.filter.viewholder

import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.cylelor.dafang.R
import com.cylelor.dafang.extensions.color
import com.cylelor.dafang.extensions.drawable
import com.cylelor.dafang.homepages.customer.filter.module.CustomerFilterModule

class CustomerFilterSingleHolder(itemView: View) : CustomerFilterBaseHolder(itemView) {

    private var title: AppCompatTextView
    private var arrow: AppCompatImageView
    private lateinit var item: CustomerFilterModule

    init {
        title = itemView.findViewById(R.id.customer_filter_title)
        arrow = itemView.findViewById(R.id.customer_filter_title_arrow)
    }

    /**
     * The handler reads the lateinit item, so set has to be called before the first tap.
     */
    override fun setCallBack(listener: (CallBack) -> Unit) {
        itemView.setOnClickListener {
            arrow.setImageDrawable(drawable(itemView.context, R.drawable.svg_ic_group_by_select))

            if (!item.isSelect)
                title.setTextColor(color(itemView.context, R.color.color_FF4F25))

            listener.invoke(CustomerFilterBaseHolder.CallBack(item))
        }
    }

    override fun set(item: CustomerFilterModule) {
        this.item = item
        title.text = item.title

        if (item.isSelect) title.setTextColor(color(itemView.context, R.color.color_FF4F25))
        else title.setTextColor(color(itemView.context, R.color.color_666666))

        arrow.setImageDrawable(drawable(itemView.context, R.drawable.svg_ic_group_by))
    }

}
