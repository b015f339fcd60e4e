/*
 * Shows one option in the customer filter list. set writes the title and picks one text colour for
 * a selected item and another for an unselected one. setClickListener separately wires the whole
 * row to pass its current title and the clicked view to the callback. set installs no listener, so
 * both calls are needed for a working row.
 */
package com.cylelor.dafang.homepages.customer.viewholder

import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.cylelor.dafang.R
import com.cylelor.dafang.homepages.customer.filter.adapter.AdapterCustomerFilter.CustomerFilterClickCallback
import com.cylelor.dafang.homepages.customer.filter.adapter.AdapterCustomerFilter.CustomerFilterItem

class ViewHolderCustomerFilter(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val text = itemView.findViewById<AppCompatTextView>(R.id.customer_filter_item)

    fun set(item: CustomerFilterItem) {
        text.text = item.title
        if (item.selected) {
            text.setTextColor(ContextCompat.getColor(text.context, R.color.color_FF4F25))
        } else {
            text.setTextColor(ContextCompat.getColor(text.context, R.color.color_333333))
        }
    }

    fun setClickListener(callback: (CustomerFilterClickCallback) -> Unit) {
        // The title is read when the click happens, so the callback gets the text from the latest
        // set call rather than the text present when the listener was attached.
        itemView.setOnClickListener { callback(CustomerFilterClickCallback(text.text.toString(), it)) }
    }
}
