/*
 * Shows package rows built from ModulePalacePackage and routes their clicks through one shared
 * lambda, which onBindViewHolder hands to each holder it binds. Call setOnClickListener before
 * setData, or before the next rebind, so the rows receive it.
 */
package com.cylelor.crm.mobile.biz.customer.palace.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.biz.customer.palace.module.ModulePalacePackage
import com.cylelor.crm.mobile.biz.customer.palace.viewholder.ViewHolderPalacePackage

class AdapterPalacePackage : RecyclerView.Adapter<ViewHolderPalacePackage>() {

    var listener: ((ViewHolderPalacePackage.CallBack) -> Unit)? = null

    val data = mutableListOf<ModulePalacePackage>()

    /**
     * Clears data before adding, so passing this adapter's own data list leaves it empty;
     * notifyDataSetChanged then redraws every visible row.
     */
    fun setData(list: List<ModulePalacePackage>) {
        this.data.clear()
        this.data.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderPalacePackage {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_customer_palace_package, null)
        return ViewHolderPalacePackage(view)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: ViewHolderPalacePackage, position: Int) {
        holder.set(data[position])
        listener?.apply {
            holder.setCallBack(this)
        }
    }

    fun setOnClickListener(listener: (ViewHolderPalacePackage.CallBack) -> Unit) {
        this.listener = listener
    }
}
