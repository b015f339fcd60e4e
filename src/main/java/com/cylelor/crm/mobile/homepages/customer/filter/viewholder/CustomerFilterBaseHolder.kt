/*
 * Sets the contract for customer filter rows: an adapter binds each row through set and registers
 * a click listener that receives a CallBack wrapping the bound item.
 */
package com.cylelor.crm.mobile.homepages.customer.filter.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.crm.mobile.homepages.customer.filter.module.CustomerFilterModule

abstract class CustomerFilterBaseHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun setCallBack(listener: (CallBack) -> Unit)

    abstract fun set(item: CustomerFilterModule)

    class CallBack(val item: CustomerFilterModule)
}
