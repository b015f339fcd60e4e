/*
 * Lists menu entries and gives each row a click callback; the callback sits in listener and is
 * handed to a holder each time that holder binds, so rows pick up a newly set listener only when
 * they are bound again.
 */
package com.cylelor.crm.mobile.biz.customer.palace.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.biz.customer.palace.module.ModulePalaceMenu
import com.cylelor.crm.mobile.biz.customer.palace.viewholder.ViewHolderPalaceMenu

class AdapterPalaceMenu : RecyclerView.Adapter<ViewHolderPalaceMenu>() {

    /**
     * Null until setOnItemClickListener runs; while it is null, onBindViewHolder sets no callback
     * on the holder.
     */
    var listener: ((ViewHolderPalaceMenu.CallBack) -> Unit)? = null

    val data = mutableListOf<ModulePalaceMenu>()

    /**
     * Replaces all rows and rebinds every visible one, which also reapplies the current listener.
     */
    fun setDada(list: List<ModulePalaceMenu>) {
        this.data.clear()
        this.data.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderPalaceMenu {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_customer_palace_menu, null)
        return ViewHolderPalaceMenu(view)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: ViewHolderPalaceMenu, position: Int) {
        holder.set(data[position])
        listener?.apply {
            holder.setCallBack(this)
        }
    }

    fun setOnItemClickListener(listener: (ViewHolderPalaceMenu.CallBack) -> Unit) {
        this.listener = listener
    }

}
