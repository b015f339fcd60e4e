/*
 * Binds one favourite navigation entry to a RecyclerView row that has a normal mode and an edit
 * mode. setData picks the icon, paints the row from nav.showEdit and stores the opposite in
 * nav.clickable. The row click reads nav.clickable, so it saves a recent entry and routes only
 * when the row is not in edit mode. The remove button sets nav.fav to false and passes the row
 * position and item to the constructor's callback.
 */
package com.cylelor.dafang.homepages.work

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.dafang.R
import com.cylelor.dafang.extensions.color
import com.cylelor.dafang.extensions.getMipmapResource
import com.cylelor.dafang.networks.models.Navigation
import com.cylelor.dafang.persistent.MyPreference
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.widget.glide.GlideApp

class ViewHolderWorkFavNav(itemView: View, block: (MoreEditClickBlock) -> Unit) : RecyclerView.ViewHolder(itemView) {
    private val image: AppCompatImageView = itemView.findViewById(R.id.nav_edit_cell_image)
    private val title: AppCompatTextView = itemView.findViewById(R.id.nav_edit_cell_title)
    private val btn: AppCompatImageView = itemView.findViewById(R.id.nav_edit_cell_btn)
    private val block = block

    fun setData(nav: Navigation.Navi) {
        // A non-empty module_black URL is loaded over the network; otherwise a bundled mipmap is
        // looked up by the module name.
        if (nav.module_black.isNotEmpty()) {
            GlideApp.with(image).load(nav.module_black).dontAnimate().into(image)
        } else {
            image.setImageResource(itemView.context.getMipmapResource(nav.module))
        }
        title.text = nav.title
        if (nav.showEdit) {
            btn.visibility = View.VISIBLE
            itemView.setBackgroundColor(itemView.context.color(R.color.color_F8F8F8))
        } else {
            itemView.setBackgroundColor(itemView.context.color(R.color.color_FFFFFF))
            btn.visibility = View.GONE
        }
        // clickable is written onto the bound item, so the click listener checks the edit state as
        // of the last setData call.
        nav.clickable = !nav.showEdit

        itemView.setOnClickListener {
            if (nav.clickable) {
                MyPreference.saveRecent(nav)
                RouterUtil.go(nav.direct, itemView.context)
            }
        }

        // nav.fav is cleared before the callback runs, so the receiver gets an item that is
        // already unfavourited. adapterPosition is read at click time, not when the row is bound.
        btn.setOnClickListener {
            nav.fav = false
            block.invoke(MoreEditClickBlock(adapterPosition, nav))
        }
    }

}
