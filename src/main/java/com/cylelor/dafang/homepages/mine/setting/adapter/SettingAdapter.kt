/*
 * Holds the rows of a settings list. Each row is inflated from the same notification layout and
 * filled by SettingViewHolder.setView with the module at its position.
 */
package com.cylelor.dafang.homepages.mine.setting.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.dafang.R
import com.cylelor.dafang.homepages.mine.setting.module.SettingModule
import com.cylelor.dafang.homepages.mine.setting.viewholder.SettingViewHolder

class SettingAdapter : RecyclerView.Adapter<SettingViewHolder>() {

    private val data = mutableListOf<SettingModule>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
            SettingViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.view_setting_notification, parent, false)
        return SettingViewHolder(view)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: SettingViewHolder, position: Int) = holder.setView(data[position])


    /**
     * The list is copied into the adapter's own store, so later adds or removes on the caller's
     * list do not show until setData is called again. notifyDataSetChanged redraws every row
     * because no item-level difference is worked out.
     */
    fun setData(list: List<SettingModule>) {
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

}
