/*
 * Binds one navigation entry in the editable list. The icon comes from the module_black URL or,
 * when that is empty, from a mipmap resource looked up by module. In edit mode the background uses
 * color_F8F8F8, the add/remove button shows, and row clicks do nothing. Outside edit mode, a click
 * records the entry as recent and routes to its direct target.
 */
package com.cylelor.crm.mobile.homepages.work

import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.extensions.color
import com.cylelor.crm.mobile.extensions.drawable
import com.cylelor.crm.mobile.extensions.getMipmapResource
import com.cylelor.crm.mobile.networks.models.Navigation
import com.cylelor.crm.mobile.persistent.MyPreference
import com.cylelor.crm.mobile.utils.RouterUtil
import com.cylelor.crm.mobile.widget.glide.GlideApp

class ViewHolderWorkAllNav(itemView: View, private val block: (MoreEditClickBlock) -> Unit) : RecyclerView.ViewHolder(itemView) {
    private val image: AppCompatImageView = itemView.findViewById(R.id.nav_edit_cell_image)
    private val title: AppCompatTextView = itemView.findViewById(R.id.nav_edit_cell_title)
    private val btn: AppCompatImageView = itemView.findViewById(R.id.nav_edit_cell_btn)

    fun setData(nav: Navigation.Navi) {
        if (nav.module_black.isNotEmpty()) {
            GlideApp.with(image).load(nav.module_black).dontAnimate().into(image)
        } else {
            image.setImageResource(itemView.context.getMipmapResource(nav.module))
        }

        title.text = nav.title

        if (nav.showEdit) {
            itemView.setBackgroundColor(itemView.context.color(R.color.color_F8F8F8))
            btn.visibility = View.VISIBLE
        } else {
            itemView.setBackgroundColor(itemView.context.color(R.color.color_FFFFFF))
            btn.visibility = View.GONE
        }

        if (nav.fav) {
            btn.setImageDrawable(btn.context.drawable(R.drawable.svg_work_cell_del))
        } else {
            btn.setImageDrawable(btn.context.drawable(R.drawable.svg_work_cell_add))
        }

        // The listener reads nav.clickable only when tapped, so the edit mode set on this entry at
        // bind time blocks navigation.
        nav.clickable = !nav.showEdit

        itemView.setOnClickListener {
            if (nav.clickable) {
                MyPreference.saveRecent(nav)
                RouterUtil.go(nav.direct, itemView.context)
            }
        }

        // Flips fav on the entry before calling block, so the callback sees the new state along
        // with the row's current adapter position.
        btn.setOnClickListener {
            nav.fav = !nav.fav
            block.invoke(MoreEditClickBlock(adapterPosition, nav))
        }
    }

    /**
     * Changes only the button icon and leaves the entry's fav flag untouched.
     */
    fun setFav(fav: Boolean) {
        if (fav) {
            btn.setImageDrawable(btn.context.drawable(R.drawable.svg_work_cell_del))
        } else {
            btn.setImageDrawable(btn.context.drawable(R.drawable.svg_work_cell_add))
        }
    }
}
