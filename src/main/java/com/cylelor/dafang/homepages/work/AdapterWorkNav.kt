/*
 * Binds navigation entries to plain, non-editable cells. setData clears and refills the
 * constructor's list in place and redraws every row, so the caller's list shows the new contents.
 */
package com.cylelor.dafang.homepages.work

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.dafang.R
import com.cylelor.dafang.networks.models.Navigation

class AdapterWorkNav(private val navs:MutableList<Navigation.Navi>): RecyclerView.Adapter<ViewHolderWorkNav>() {
    fun setData(l:List<Navigation.Navi>){
        navs.clear()
        navs.addAll(l)
        notifyDataSetChanged()
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderWorkNav {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_nav_cell, parent, false)
        return ViewHolderWorkNav(view)
    }

    override fun getItemCount(): Int {
        return navs.size
    }

    override fun onBindViewHolder(holder: ViewHolderWorkNav, position: Int) {
        holder.setData(navs[position])
    }
}
