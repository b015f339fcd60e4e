/*
 * Shows every navigation entry in an editable grid and passes taps on a cell's button out through
 * the supplied callback. showEditBtn sets each entry's favourite flag from the stored favourites
 * and switches edit mode for all rows. setFav changes one entry, matched by module, and redraws
 * only that row. Entries are changed in place, so anyone else holding the same list sees the
 * changes.
 */
package com.cylelor.dafang.homepages.work

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.dafang.R
import com.cylelor.dafang.networks.models.Navigation
import com.cylelor.dafang.persistent.MyPreference

class AdapterWorkAllNav(private val navs:MutableList<Navigation.Navi>, private val block:(MoreEditClickBlock)->Unit): RecyclerView.Adapter<ViewHolderWorkAllNav>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderWorkAllNav {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_edit_nav_cell, parent, false)
        return ViewHolderWorkAllNav(view, block)
    }

    override fun getItemCount(): Int {
        return navs.size
    }

    override fun onBindViewHolder(holder: ViewHolderWorkAllNav, position: Int) {
        holder.setData(navs[position])
    }

    fun showEditBtn(show:Boolean){
        val favNavs = MyPreference.favouritesModules
        navs.forEach { n ->
            n.fav = favNavs.items.any { n.module == it.module }
            n.showEdit = show
        }
        notifyDataSetChanged()
    }

    fun setFav(fav:Boolean, item: Navigation.Navi){
        // Only the first entry with a matching module is updated, and the loop returns at once; if
        // no module matches, nothing changes.
        navs.forEachIndexed { index, navi ->
            if (navi.module == item.module){
                navi.fav = fav
                notifyItemChanged(index)
                return
            }
        }
    }
}
