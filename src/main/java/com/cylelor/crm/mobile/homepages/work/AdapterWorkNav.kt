/*
 * Shows navigation entries in view_nav_cell rows through ViewHolderWorkNav, backed by the mutable
 * list given to the constructor.
 */
package com.cylelor.crm.mobile.homepages.work

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.networks.models.Navigation

class AdapterWorkNav(private val navs: MutableList<Navigation.Navi>) : RecyclerView.Adapter<ViewHolderWorkNav>() {
    /**
     * Clears and refills that same list object, so the caller's list changes too, then redraws all
     * rows.
     */
    fun setData(l: List<Navigation.Navi>) {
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

    override fun onBindViewHolder(vh: ViewHolderWorkNav, position: Int) {
        vh.setData(navs[position])
    }

}
