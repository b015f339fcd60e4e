/*
 * Base for multi-filter section holders; each subclass looks up its own views and fills them from
 * a MultiFilterModule inside set.
 */
package com.cylelor.crm.mobile.homepages.customer.filter.viewholder.multi

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.crm.mobile.homepages.customer.filter.module.MultiFilterModule

abstract class MultiFilterBaseHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun set(item: MultiFilterModule)
    fun setListener() {

    }
}
