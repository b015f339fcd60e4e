/*
 * Shows a paged list of customers with one footer row always kept at the end. setData appends each
 * page and moves the footer to the new end. Rows whose type is 1 are footers: getItemViewType
 * returns that type, and onCreateViewHolder uses it to pick the footer layout. Every other type
 * gets a customer row.
 */
package com.cylelor.crm.mobile.homepages.customer.group.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.homepages.customer.group.viewholder.ViewHolderGroupCustomer
import com.cylelor.crm.mobile.networks.models.CustomerItem
import com.cylelor.crm.mobile.widget.ViewHolderFooter

class AdapterGroupCustomer : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val data = mutableListOf<CustomerItem>()

    fun setData(list: List<CustomerItem>, isLast: Boolean) {
        // Drop the previous footer before appending the next page
        val key = data.indexOfLast {
            it.type == 1
        }
        // key is -1 on the first load or after clear, so nothing is removed then.
        if (key >= 0) {
            data.removeAt(key)
        }

        // Example: [c1, c2, footer] plus [c3] becomes [c1, c2, c3, footer].
        data.addAll(list)
        // A footer is added even for an empty page, so after any setData the list holds at least
        // one row.
        data.add(CustomerItem(1, isLast))
        notifyDataSetChanged()
    }

    fun clear() {
        // This also drops the footer, and the next setData adds a fresh one.
        data.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                val view =
                    LayoutInflater.from(parent.context).inflate(R.layout.view_footer, parent, false)
                ViewHolderFooter(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_customer_item, parent, false)
                ViewHolderGroupCustomer(view)
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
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
