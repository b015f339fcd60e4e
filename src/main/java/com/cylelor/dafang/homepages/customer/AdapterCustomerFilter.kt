/*
 * Single-choice filter list built from the keys of a LinkedHashMap. setData fills the rows in map
 * order and marks the one matching key, but it sends no notification, so the caller must refresh
 * the adapter. setSelect moves the selection and notifies only the rows whose state changed. The
 * click callback is attached to each holder at bind time, so rows bound before setOnClickListener
 * keep no listener until they are rebound.
 */
package com.cylelor.dafang.homepages.customer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.dafang.R

class AdapterCustomerFilter : RecyclerView.Adapter<ViewHolderCustomerFilter>() {

    class CustomerFilterItem(
        val title: String,
        var selected: Boolean = false
    )

    class CustomerFilterClickCallback(
        val title: String,
        val view: View
    )

    private val data = mutableListOf<CustomerFilterItem>()

    private var callback: ((CustomerFilterClickCallback) -> Unit)? = null

    /**
     * Only the map keys become titles; the values are never read. If key matches nothing, no row
     * starts selected.
     */
    fun setData(map: LinkedHashMap<String, String>, key: String) {
        data.clear()
        map.entries.forEach {
            data.add(
                CustomerFilterItem(
                    it.key,
                    key == it.key
                )
            )
        }
    }

    fun setOnClickListener(listener: (CustomerFilterClickCallback) -> Unit) {
        callback = listener
    }

    fun setSelect(title: String) {
        data.forEachIndexed { index, customerFilterItem ->
            if (customerFilterItem.title == title) {
                if (customerFilterItem.selected)
                    // This acts as a continue: an already selected row needs no redraw, while the
                    // loop still clears any other selected row.
                    return@forEachIndexed
                customerFilterItem.selected = true
                notifyItemChanged(index)
            } else if (customerFilterItem.selected) {
                customerFilterItem.selected = false
                notifyItemChanged(index)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderCustomerFilter {
        return ViewHolderCustomerFilter(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.view_customer_filter_single_item, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolderCustomerFilter, position: Int) {
        holder.set(
            data[position]
        )
        // With no callback set, no listener is attached; a recycled holder keeps whatever listener
        // it was given before.
        callback?.apply(holder::setClickListener)
    }
}
