/*
 * Customer list adapter built on BaseLoadMoreAdapter, which holds the data through getData().
 * Every view type inflates view_customer_item as a ViewHolderCustomer, and the row at each
 * position is bound from getData().
 */
package com.cylelor.dafang.homepages.customer.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.adapter.BaseLoadMoreAdapter
import com.cylelor.dafang.homepages.customer.viewholder.ViewHolderCustomer
import com.cylelor.dafang.networks.models.CustomerItem

class AdapterCustomer : BaseLoadMoreAdapter<RecyclerView.ViewHolder, CustomerItem>() {

    /**
     * The safe cast leaves any holder that is not a ViewHolderCustomer unbound, without throwing.
     */
    override fun onBindHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? ViewHolderCustomer?)?.set(getData()[position])
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolderCustomer(
            LayoutInflater.from(parent.context).inflate(R.layout.view_customer_item, parent, false)
        )
    }

    override fun getViewType(position: Int): Int {
        return getData()[position].type
    }

    /**
     * Empties the base adapter's list in place and redraws all rows.
     */
    fun clear() {
        getData().clear()
        notifyDataSetChanged()
    }
}
