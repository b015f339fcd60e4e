/*
 * Shows ModulePalaceMenu entries in a RecyclerView and hands an optional click handler to each row
 * it binds. The handler is a lambda that runs with ViewHolderPalaceMenu.CallBack as its receiver.
 * It is stored in listener and passed to each holder in onBindViewHolder.
 */
package com.cylelor.dafang.biz.customer.palace.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.dafang.R
import com.cylelor.dafang.biz.customer.palace.module.ModulePalaceMenu
import com.cylelor.dafang.biz.customer.palace.viewholder.ViewHolderPalaceMenu

class AdapterPalaceMenu : RecyclerView.Adapter<ViewHolderPalaceMenu>() {

    val data = mutableListOf<ModulePalaceMenu>()

    fun setDada(list: List<ModulePalaceMenu>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderPalaceMenu {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_customer_palace_menu, null)
        return ViewHolderPalaceMenu(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolderPalaceMenu, position: Int) {
        holder.set(data[position])
        // Rows bound before a handler is set get none until they are bound again, for example
        // after setDada redraws the list.
        listener?.let {
            holder.setCallBack(it)
        }
    }

    var listener: (ViewHolderPalaceMenu.CallBack.() -> Unit)? = null

    fun setOnItemClickListener(listener: ViewHolderPalaceMenu.CallBack.() -> Unit) {

        this.listener = listener
    }
}
