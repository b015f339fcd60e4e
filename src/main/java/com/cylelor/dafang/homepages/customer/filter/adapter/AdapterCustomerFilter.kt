/*
 * Shows a single-choice list of filter titles. setData builds one item per map key, marks the item
 * equal to the given key as selected, and rebinds every row. setSelect then moves the selection by
 * refreshing only the rows whose flag changes. The click callback is stored once and handed to
 * each holder when it is bound. Map values are not used here; only the keys become titles.
 */
package com.cylelor.dafang.homepages.customer.filter.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.dafang.R
import com.cylelor.dafang.homepages.customer.viewholder.ViewHolderCustomerFilter

class AdapterCustomerFilter : RecyclerView.Adapter<ViewHolderCustomerFilter>() {
    private val data: MutableList<CustomerFilterItem> = mutableListOf()
    private var onClick: (CustomerFilterClickCallback.() -> (Unit))? = null

    /**
     * @param key map中当前选中的title
     */
    fun setData(map: LinkedHashMap<String, String>, key: String) {
        data.clear()
        map.forEach {
            // For map {A, B} with key B, the items become (A, false) and (B, true); a key absent
            // from the map leaves nothing selected.
            data.add(CustomerFilterItem(it.key, key == it.key))
        }
        notifyDataSetChanged()
    }

    fun setOnClickListener(listener: CustomerFilterClickCallback.() -> Unit) {
        this.onClick = listener
    }

    fun setSelect(title: String) {
        // Only rows whose flag actually flips are notified, so calling this again with the current
        // title redraws nothing. A title not in the list deselects every row.
        data.forEachIndexed { index, item ->
            if (item.title == title) {
                if (!item.selected) {
                    item.selected = true
                    notifyItemChanged(index)
                }
            } else {
                if (item.selected) {
                    item.selected = false
                    notifyItemChanged(index)
                }
            }
        }
    }

    class CustomerFilterItem(val title: String, var selected: Boolean = false)

    class CustomerFilterClickCallback(val title: String, val view: View)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderCustomerFilter {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_customer_filter_single_item, parent, false)
        return ViewHolderCustomerFilter(view)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ViewHolderCustomerFilter, position: Int) {
        holder.set(data[position])
        // Rows bound before setOnClickListener is called get no listener from here until they are
        // bound again.
        onClick?.let {
            holder.setClickListener(it)
        }
    }
}
