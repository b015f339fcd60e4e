/*
 * Shows a list of group types that is replaced as a whole, and passes taps to one listener. Each
 * bind hands the stored listener to its holder, so a listener set later reaches only rows bound
 * after that.
 */
package com.cylelor.crm.mobile.homepages.customer.group.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.homepages.customer.group.module.GroupTypeModule
import com.cylelor.crm.mobile.homepages.customer.group.viewholder.ViewHolderGroupType

class AdapterGroupTpye : RecyclerView.Adapter<ViewHolderGroupType>() {


    /**
     * The list is public. Edits made outside setData show only after a notify call.
     */
    val data = mutableListOf<GroupTypeModule>()
    private var listener: ((ViewHolderGroupType.CallBack) -> Unit)? = null

    fun setListener(listener: (ViewHolderGroupType.CallBack) -> Unit) {
        this.listener = listener
    }

    fun setData(list: List<GroupTypeModule>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderGroupType {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_customer_group_type, parent, false)
        return ViewHolderGroupType(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolderGroupType, position: Int) {
        holder.set(data[position])
        // With no listener set, rows get no click handler.
        listener?.also { holder.setCallBack(it) }
    }


}
