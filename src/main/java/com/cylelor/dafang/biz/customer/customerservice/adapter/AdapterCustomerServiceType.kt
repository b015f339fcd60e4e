/*
 * Shows a list of CustomerServiceTypeModule rows in a RecyclerView, with each row bound through
 * CustomerServiceViewHolder. setData replaces the whole list and redraws every row. The handler
 * given to setOnClickListener is passed to a holder only when that holder is bound, so only rows
 * bound after it is set receive it.
 */
package com.cylelor.dafang.biz.customer.customerservice.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.dafang.R
import com.cylelor.dafang.biz.customer.customerservice.module.CustomerServiceTypeModule
import com.cylelor.dafang.biz.customer.customerservice.viewholder.CustomerServiceViewHolder
import com.cylelor.dafang.biz.customer.customerservice.viewholder.CustomerServiceViewHolder.CallBack

class AdapterCustomerServiceType : RecyclerView.Adapter<CustomerServiceViewHolder>() {

    val data: MutableList<CustomerServiceTypeModule> = mutableListOf()
    private var listener: (CallBack.() -> Unit)? = null

    /**
     * Clears the list first so that it holds only the new items, then asks for a full redraw.
     */
    fun setData(list: List<CustomerServiceTypeModule>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomerServiceViewHolder {
        val convertView = LayoutInflater.from(parent.context).inflate(R.layout.item_customer_service_type, null)
        return CustomerServiceViewHolder(convertView)
    }

    override fun getItemCount(): Int {
        return data.size;
    }

    override fun onBindViewHolder(holder: CustomerServiceViewHolder, position: Int) {
        holder.set(data[position])
        // With no listener set, the holder is left unchanged, so a recycled row keeps any click
        // handler it already had.
        listener?.run {
            holder.setCallBack(this)
        }
    }

    fun setOnClickListener(clickListener: CallBack.() -> Unit) {
        listener = clickListener
    }



}
