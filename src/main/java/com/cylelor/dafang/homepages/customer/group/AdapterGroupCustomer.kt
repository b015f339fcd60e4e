/*
 * Feeds a paged customer list to a RecyclerView and ends it with a footer row of type 1. Each
 * setData call removes the previous footer, appends the new page plus a fresh footer carrying
 * isLast, and redraws all rows. Type 1 rows bind to the footer holder, and any other type binds to
 * the customer holder.
 */
package com.cylelor.dafang.homepages.customer.group

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.dafang.R
import com.cylelor.dafang.networks.models.CustomerItem
import com.cylelor.dafang.widget.ViewHolderFooter

class AdapterGroupCustomer : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val data = mutableListOf<CustomerItem>()

    fun setData(list: List<CustomerItem>, isLast: Boolean) {
        // drop the previous footer before appending the next page
        val iterator = data.listIterator(data.size)
        // Stays -1 when no type 1 row exists, as on the first page or after clear, so nothing is
        // removed.
        var i = -1
        while (iterator.hasPrevious()) {
            val current = iterator.previous()
            if (current.type == 1) {
                // After previous(), nextIndex() is the index of the row just returned: with five
                // rows and the footer last, i is 4.
                i = iterator.nextIndex()
                break
            }
        }
        if (i in 0..data.size) {
            data.removeAt(i)
        }
        data.addAll(list)
        data.add(CustomerItem(
                1, isLast
        ))
        notifyDataSetChanged()
    }

    fun clear() {
        data.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)
            : RecyclerView.ViewHolder = when (viewType) {
        1 -> ViewHolderFooter(
                LayoutInflater.from(parent.context).inflate(R.layout.view_footer, parent, false)
        )
        else -> ViewHolderGroupCustomer(
                LayoutInflater.from(parent.context).inflate(R.layout.view_customer_item, parent, false))
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ViewHolderGroupCustomer -> holder.set(data[position])
            is ViewHolderFooter -> holder.set(data[position])
        }
    }

    override fun getItemViewType(position: Int): Int = data[position].type

}
