/*
 * Defines the shared contract for filter-bar row holders: set binds a CustomerFilterModule, and
 * setCallBack reports taps on the row.
 */
package com.cylelor.dafang.homepages.customer.filter.viewholder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.dafang.homepages.customer.filter.module.CustomerFilterModule

abstract class CustomerFilterBaseHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun setCallBack(listener: (CallBack) -> Unit)

    abstract fun set(item: CustomerFilterModule)

    /**
     * Carries the bound item of the tapped row to the listener.
     */
    class CallBack(val item: CustomerFilterModule)
}
