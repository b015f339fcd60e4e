/*
 * Holds the favourite navigation entries in the adapter's own list, at most seven of them, and
 * always shows them in edit mode. Adds, removals and clears send item-level notifications rather
 * than a full refresh. Button taps go out through the callback. getData returns the live list, not
 * a copy.
 */
package com.cylelor.dafang.homepages.work

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.dafang.R
import com.cylelor.dafang.networks.models.Navigation

class AdapterWorkFavNav(private val block: (MoreEditClickBlock) -> Unit) : RecyclerView.Adapter<ViewHolderWorkFavNav>() {
    private val navs:MutableList<Navigation.Navi> = mutableListOf()
    fun getData():List<Navigation.Navi>{
        return navs
    }
    fun setData(l:List<Navigation.Navi>){
        // Appends to any entries already held and forces every entry into edit mode.
        navs.addAll(l)
        navs.forEach { n ->
            n.showEdit = true
        }
        notifyItemRangeInserted(0,navs.size)
    }

    fun clear(){
        val s = navs.size
        navs.clear()
        notifyItemRangeRemoved(0,s)
    }

    fun remove(index:Int){
        navs.removeAt(index)
        notifyItemRemoved(index)
    }

    fun remove(item: Navigation.Navi){
        // Matches by module, so a different Navi object with the same module still removes the
        // row; a missing module does nothing.
        val index = navs.indexOfFirst {
            it.module == item.module
        }
        if (index >= 0){
            remove(index)
        }
    }

    fun add(item: Navigation.Navi):Boolean{
        // With seven entries held, the add is refused and false is returned; with six, the item
        // becomes row index 6.
        if(navs.size<7) {
            navs.add(item)
            notifyItemInserted(navs.size - 1)
            return true
        }
        return false
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderWorkFavNav {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_edit_nav_cell, parent, false)
        return ViewHolderWorkFavNav(view,block)
    }

    override fun getItemCount(): Int {
        return navs.size
    }

    override fun onBindViewHolder(holder: ViewHolderWorkFavNav, position: Int) {
        holder.setData(navs[position])
    }
}
