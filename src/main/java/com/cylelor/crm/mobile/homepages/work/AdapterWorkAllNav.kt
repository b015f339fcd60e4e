/*
 * Shows every navigation entry in an editable cell, where each entry's fav and showEdit flags
 * decide what ViewHolderWorkAllNav draws. Taps on a row's button are passed to the block callback.
 * setFav redraws only the row whose module matches a given item.
 */
package com.cylelor.crm.mobile.homepages.work

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.networks.models.Navigation
import com.cylelor.crm.mobile.persistent.MyPreference

class AdapterWorkAllNav(private val navs: MutableList<Navigation.Navi>, private val block: (MoreEditClickBlock) -> Unit) : RecyclerView.Adapter<ViewHolderWorkAllNav>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderWorkAllNav {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_edit_nav_cell, parent, false)
        return ViewHolderWorkAllNav(view, block)
    }

    override fun getItemCount(): Int {
        return navs.size
    }

    override fun onBindViewHolder(vh: ViewHolderWorkAllNav, position: Int) {
        vh.setData(navs[position])
    }

    /**
     * Rebuilds each entry's fav flag from the favourites stored in MyPreference, matching on
     * module. It then sets showEdit on all entries and redraws the whole list.
     */
    fun showEditBtn(show: Boolean) {
        val favoursNavs = MyPreference.getFavouritesModules()
        navs.forEach {
            it.fav = favoursNavs.items.any { favNavi ->
                it.module == favNavi.module
            }
            it.showEdit = show
        }
        notifyDataSetChanged()
    }

    /**
     * Updates only the first entry with a matching module and leaves later duplicates alone. If
     * nothing matches, nothing changes.
     */
    fun setFav(fav: Boolean, item: Navigation.Navi) {
        navs.forEachIndexed { index, navi ->
            if (navi.module == item.module) {
                navi.fav = fav
                notifyItemChanged(index)
                return
            }
        }
    }
}
