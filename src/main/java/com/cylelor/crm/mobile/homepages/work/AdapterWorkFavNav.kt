/*
 * Keeps the editable favourites in a private list. Its add, remove and clear methods each send a
 * matching item-range notification instead of a full refresh. getData returns that same list
 * object, so changes made through it skip these notifications.
 */
package com.cylelor.crm.mobile.homepages.work

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.networks.models.Navigation

class AdapterWorkFavNav(private val block: (MoreEditClickBlock) -> Unit) : RecyclerView.Adapter<ViewHolderWorkFavNav>() {
    private val navs = mutableListOf<Navigation.Navi>()

    fun getData(): MutableList<Navigation.Navi> {
        return navs
    }

    /**
     * Appends to whatever is already held and marks every entry, old and new, as being in edit
     * mode.
     */
    fun setData(l: List<Navigation.Navi>) {
        navs.addAll(l)
        navs.forEach { it.showEdit = true }
        notifyItemRangeInserted(0, navs.size)
    }

    fun clear() {
        val length = navs.size
        navs.clear()
        notifyItemRangeRemoved(0, length)
    }

    fun remove(index: Int) {
        navs.removeAt(index)
        notifyItemRemoved(index)
    }

    /**
     * Removes only the first entry with the same module. Returning right after removeAt stops the
     * loop from going on over the shortened list.
     */
    fun remove(item: Navigation.Navi) {
        navs.forEachIndexed { index, navi ->
            if (navi.module == item.module) {
                navs.removeAt(index)
                notifyItemRemoved(index)
                return
            }
        }
    }

    /**
     * Caps the list at 7 entries. With 6 held, the item goes in at index 6 and true is returned.
     * With 7 held, nothing changes and false is returned.
     */
    fun add(item: Navigation.Navi): Boolean {
        if (navs.size < 7) {
            navs.add(item)
            notifyItemInserted(navs.size - 1)
            return true
        }
        return false
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderWorkFavNav {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_edit_nav_cell, parent, false)
        return ViewHolderWorkFavNav(view, block)
    }

    override fun getItemCount(): Int {
        return navs.size
    }

    override fun onBindViewHolder(vh: ViewHolderWorkFavNav, position: Int) {
        vh.setData(navs[position])
    }

}
