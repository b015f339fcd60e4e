/*
 * Binds ModulePalacePackage entries to ViewHolderPalacePackage rows and forwards an optional click
 * handler to each row. setData replaces the list and redraws every row. The handler, a lambda with
 * CallBack as its receiver, is stored in listener and passed to the holder on each bind.
 */
package com.cylelor.dafang.biz.customer.palace.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.dafang.R
import com.cylelor.dafang.biz.customer.palace.module.ModulePalacePackage
import com.cylelor.dafang.biz.customer.palace.viewholder.ViewHolderPalacePackage

class AdapterPalacePackage : RecyclerView.Adapter<ViewHolderPalacePackage>() {

    val data = mutableListOf<ModulePalacePackage>()

    fun setData(list: List<ModulePalacePackage>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderPalacePackage {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_customer_palace_package, null)
        return ViewHolderPalacePackage(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolderPalacePackage, position: Int) {
        holder.set(data[position])
        // This step is skipped while listener is null, so the handler must be set before binding
        // for rows to receive it.
        listener?.let {
            holder.setCallBack(it)
        }
    }

    var listener: (ViewHolderPalacePackage.CallBack.() -> Unit)? = null

    fun setOnClickListener(listener: ViewHolderPalacePackage.CallBack.() -> Unit) {
        this.listener = listener
    }
}
