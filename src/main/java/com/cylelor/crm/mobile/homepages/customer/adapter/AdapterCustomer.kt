/*
 * Shows customer rows in a list that can load more items. The base adapter owns the data list and
 * calls the create, bind and view-type hooks below.
 */
package com.cylelor.crm.mobile.homepages.customer.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.baseutils.adapter.BaseLoadMoreAdapter
import com.cylelor.crm.mobile.homepages.customer.viewholder.ViewHolderCustomer
import com.cylelor.crm.mobile.networks.models.CustomerItem

class AdapterCustomer : BaseLoadMoreAdapter<RecyclerView.ViewHolder, CustomerItem>() {

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_customer_item, parent, false)

        return ViewHolderCustomer(view)
    }

    override fun onBindHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Binding happens only for customer holders; any other holder the base class supplies is
        // left as it is.
        if (holder is ViewHolderCustomer) {
            holder.set(data[position])
        }
    }

    /**
     * The view type is the item's own type, but onCreateHolder ignores it and always builds a
     * customer row.
     */
    override fun getViewType(position: Int): Int {
        return data[position].type
    }

    /**
     * Empties the shared list and redraws.
     */
    fun clear() {
        data.clear()
        notifyDataSetChanged()
    }

}
