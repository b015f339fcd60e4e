/*
 * Shows a list of selectable group types and replaces the whole list on each setData. One click
 * handler, stored through setListener, is attached to every holder at bind time and receives a
 * CallBack wrapping that row's GroupTypeModule.
 */
package com.cylelor.dafang.homepages.customer.group.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.dafang.R
import com.cylelor.dafang.homepages.customer.group.module.GroupTypeModule
import com.cylelor.dafang.homepages.customer.group.viewholder.ViewHolderGroupType

class AdapterGroupTpye : RecyclerView.Adapter<ViewHolderGroupType>() {
    private var listener: ((ViewHolderGroupType.CallBack) -> Unit)? = null
    val data: MutableList<GroupTypeModule> = mutableListOf()

    /**
     * Kotlin treats a receiver-style lambda and a plain (CallBack) -> Unit as interchangeable, so
     * it can be stored directly.
     */
    fun setListener(listener: ViewHolderGroupType.CallBack.() -> Unit) {
        this.listener = listener
    }

    fun setData(list: List<GroupTypeModule>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderGroupType {
        // Passing the parent applies the root layout's XML layout params to the inflated
        // row.
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.item_customer_group_type, parent, false)
        return ViewHolderGroupType(inflate)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolderGroupType, position: Int) {
        holder.set(data[position])
        // Runs after set, so the click handler reads the item just bound; with no listener set, no
        // handler is attached.
        listener?.let { holder.setCallBack(it) }
    }
}
