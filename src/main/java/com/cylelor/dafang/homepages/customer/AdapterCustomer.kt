/*
 * Paged customer list adapter that keeps a single footer row, of view type 1, at the end of the
 * data. setDataWithClear either appends a page or replaces the list. The new footer carries
 * isLast, which ViewHolderFooter renders.
 */
package com.cylelor.dafang.homepages.customer

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.dafang.R
import com.cylelor.dafang.networks.models.CustomerItem
import com.cylelor.dafang.widget.ViewHolderFooter

class AdapterCustomer : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var data = mutableListOf<CustomerItem>()

    fun setDataWithClear(list: List<CustomerItem>, isLast: Boolean, clear: Boolean = false) {
        if (clear) {
            data.clear()
        }
        // drop the previous footer item before appending
        val footIndex = data.indexOfLast { it.type == 1 }
        if (footIndex >= 0) {
            data.removeAt(footIndex)
        }
        data.addAll(list)
        // A new footer is appended even when list is empty, so the footer stays last after every
        // call.
        data.add(CustomerItem(1, isLast))
        notifyDataSetChanged()
    }

    fun clear() {
        val size = data.size
        data.clear()
        // The size is read before clearing, so the removal notice covers every row that was shown.
        notifyItemRangeRemoved(0, size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Type 1 rows get the footer layout; every other type is treated as a customer row.
        return if (viewType == 1) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.view_footer, parent, false)
            ViewHolderFooter(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_customer_item, parent, false)
            ViewHolderCustomer(view)
        }
    }

    override fun getItemViewType(position: Int): Int {
        return data[position].type
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolderCustomer) {
            holder.set(data[position])
        } else if (holder is ViewHolderFooter) {
            holder.set(data[position])
        }
    }
}
