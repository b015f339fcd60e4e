/*
 * Adapter for navigation entries shown with the customer role item layout. setData swaps in a
 * fresh copy of the list and refreshes every row, and each row is bound by ViewHolderModules.set.
 */
package com.cylelor.dafang.homepages.customer

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.dafang.R
import com.cylelor.dafang.networks.models.Navigation

class AdapterModules : RecyclerView.Adapter<ViewHolderModules>() {

    private val data = mutableListOf<Navigation.Navi>()

    /**
     * Because the whole list is replaced, one call to notifyDataSetChanged is enough, with no
     * per-item notices.
     */
    fun setData(list: List<Navigation.Navi>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderModules {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.view_customer_role_item, parent, false)
        return ViewHolderModules(
            view
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolderModules, position: Int) {
        holder.set(data[position])
    }

}
