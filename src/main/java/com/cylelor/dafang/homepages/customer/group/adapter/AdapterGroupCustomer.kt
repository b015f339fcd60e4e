/*
 * Feeds a RecyclerView with a paged customer list that ends in one footer row after each page
 * load. Each page goes through setData, which removes the old footer, appends the page and adds a
 * new footer carrying isLast. getItemViewType returns each item's type, so onCreateViewHolder can
 * choose the customer layout or the footer layout, and onBindViewHolder passes the item to
 * whichever holder was built.
 */
package com.cylelor.dafang.homepages.customer.group.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import com.cylelor.dafang.R
import com.cylelor.dafang.homepages.customer.group.viewholder.ViewHolderGroupCustomer
import com.cylelor.dafang.networks.models.CustomerItem
import com.cylelor.dafang.widget.ViewHolderFooter

class AdapterGroupCustomer : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
    private val data: MutableList<CustomerItem> = mutableListOf()

    /**
     * Appends rather than replaces: with 20 customers plus a footer (21 rows), a 10-item page
     * gives 20 + 10 + a new footer = 31 rows. Call clear first to start over.
     */
    fun setData(list: List<CustomerItem>,isLast: Boolean) {
        // Drop the previous footer item before appending the new page
        val footerIndex = data.indexOfLast { it.type == 1 }
        if (footerIndex >= 0) {
            data.removeAt(footerIndex)
        }
        data.addAll(list)
        val lastDatum = CustomerItem(type = 1,last = isLast)
        data.add(lastDatum)
        notifyDataSetChanged()
    }

    /**
     * Also removes the footer, so the next setData finds none and only appends.
     */
    fun clear() {
        this.data.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        var viewHolder: androidx.recyclerview.widget.RecyclerView.ViewHolder
        if (viewType != 1) {
            val inflate = LayoutInflater.from(parent.context).inflate(R.layout.view_customer_item, parent, false)
            viewHolder = ViewHolderGroupCustomer(inflate)
        } else {
            val inflate = LayoutInflater.from(parent.context).inflate(R.layout.view_footer, parent, false)
            viewHolder = ViewHolderFooter(inflate)
        }
        return viewHolder
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolderGroupCustomer) {
            holder.set(data[position])
        } else if (holder is ViewHolderFooter) {
            holder.set(data[position])
        }
    }

    override fun getItemViewType(position: Int): Int {
        return data[position].type
    }
}
