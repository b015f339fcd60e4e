/*
 * Backs a paged list of customer search results, where each setData call appends one page and
 * moves the footer row back to the end. Each item's type picks its holder: type 1 inflates and
 * binds a footer, and any other type binds a customer row.
 */
package com.cylelor.dafang.homepages.customer.search

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.dafang.R
import com.cylelor.dafang.networks.models.CustomerItem
import com.cylelor.dafang.widget.ViewHolderFooter

class AdapterSearchCustomer : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val data = mutableListOf<CustomerItem>()

    fun setData(list: List<CustomerItem>, isLast: Boolean) {
        // Drop the previous footer before appending the new page
        val index = this.data.indexOfLast {
            it.type == 1
        }
        // The index is -1 on the first page or after clear(), so nothing is removed then.
        if (index >= 0) {
            this.data.removeAt(index)
        }
        this.data.addAll(list)
        // This footer carries isLast, so the footer can show whether more pages follow.
        this.data.add(CustomerItem(1, isLast))
        notifyDataSetChanged()
    }

    fun clear() {
        data.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.view_footer, parent, false)
                ViewHolderFooter(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.view_customer_item, parent, false)
                ViewHolderSearchCustomer(view)
            }
        }
    }

    /**
     * Items built with type 1 map to the footer branch of onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int = data[position].type

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Binding is chosen by the holder's class, so a holder of any other class is left unbound.
        when (holder) {
            is ViewHolderSearchCustomer -> holder.set(data[position])
            is ViewHolderFooter -> holder.set(data[position])
        }
    }

}
