/*
 * Base class for rows of the multi-filter list. Each subclass fills its own views from a
 * MultiFilterModule in set.
 */
package com.cylelor.dafang.homepages.customer.filter.viewholder.multi

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.dafang.homepages.customer.filter.module.MultiFilterModule

abstract class MultiFilterBaseHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun set(item: MultiFilterModule)
    fun setListener() {

    }
}
