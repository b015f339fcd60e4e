/*
 * Shows a list of SettingModule rows in a RecyclerView, each inflated from one
 * notification-setting layout and bound by SettingViewHolder.setView, with the list owned here and
 * replaced only through setData.
 */
package com.cylelor.crm.mobile.homepages.mine.setting.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.homepages.mine.setting.module.SettingModule
import com.cylelor.crm.mobile.homepages.mine.setting.viewholder.SettingViewHolder

class SettingAdapter : RecyclerView.Adapter<SettingViewHolder>() {
    private
    val data = mutableListOf<SettingModule>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingViewHolder =
        LayoutInflater.from(parent.context).inflate(R.layout.view_setting_notification, parent, false).let { SettingViewHolder(it) }

    override fun getItemCount(): Int =data.size

    override fun onBindViewHolder(holder: SettingViewHolder, position: Int) {
        holder.setView(data[position])
    }

    fun setData(list:List<SettingModule>){
        data.clear()
        data.addAll(list)
        // Every row is rebound at once, and copying into the private list means later changes to
        // the caller's list do not show here.
        notifyDataSetChanged()
    }
}
