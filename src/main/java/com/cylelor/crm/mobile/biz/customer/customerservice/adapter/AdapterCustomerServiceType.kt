/*
 * Shows a list of CustomerServiceTypeModule rows. setData swaps in a new list and redraws
 * everything, and each bind hands one module to a CustomerServiceViewHolder. The one stored click
 * listener is attached to every holder as it binds.
 */
package com.cylelor.crm.mobile.biz.customer.customerservice.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.biz.customer.customerservice.module.CustomerServiceTypeModule
import com.cylelor.crm.mobile.biz.customer.customerservice.viewholder.CustomerServiceViewHolder

class AdapterCustomerServiceType : RecyclerView.Adapter<CustomerServiceViewHolder>() {

    private val data = mutableListOf<CustomerServiceTypeModule>()
    /**
     * Stays null until setOnClickListener runs, and holders bound before then get no click handler
     * until they are bound again.
     */
    private var listener: ((CustomerServiceViewHolder.CallBack) -> Unit)? = null


    fun setData(list: List<CustomerServiceTypeModule>) {
        data.clear()
        data += list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomerServiceViewHolder {
        return CustomerServiceViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_customer_service_type, null))
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: CustomerServiceViewHolder, position: Int) {
        holder.set(data[position])
        listener?.let { holder.setCallBack(it) }
    }

    fun setOnClickListener(listener: ((CustomerServiceViewHolder.CallBack) -> Unit)) {
        this.listener = listener
    }

    /**
     * Hands out the backing list itself, so changes made through it need a notify call before they
     * show on screen.
     */
    fun getData(): MutableList<CustomerServiceTypeModule> {
        return data
    }
}
