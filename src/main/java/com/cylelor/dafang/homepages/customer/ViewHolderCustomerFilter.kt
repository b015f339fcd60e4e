/*
 * Row for the customer filter list. It shows an item's title, coloured orange-red when selected
 * and dark grey otherwise. On click it reports the title and the clicked view through the
 * adapter's callback.
 */
package com.cylelor.dafang.homepages.customer

import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.cylelor.dafang.R

class ViewHolderCustomerFilter(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val text: AppCompatTextView = itemView.findViewById(R.id.customer_filter_item)

    fun set(item: AdapterCustomerFilter.CustomerFilterItem) {
        text.text = item.title
        if (item.selected) {
            text.setTextColor(ContextCompat.getColor(text.context, R.color.color_FF4F25))
        } else {
            text.setTextColor(ContextCompat.getColor(text.context, R.color.color_333333))
        }
    }

    fun setClickListener(callback: (AdapterCustomerFilter.CustomerFilterClickCallback) -> Unit) {
        itemView.setOnClickListener {
            // The title is read back from the text view at click time, which is the value the
            // latest set call wrote, so a recycled row reports its current item.
            callback(AdapterCustomerFilter.CustomerFilterClickCallback(text.text.toString(), it))
        }
    }

}
