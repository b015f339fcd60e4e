/*
 * Binds one navigation entry to an editable cell. The cell shows a remote icon or a bundled
 * resource picked by module, the title, a background for edit mode, and a button whose icon
 * follows the favourite flag. In edit mode the cell ignores taps and only the button acts. Outside
 * edit mode, a tap records the entry as recent and routes to its target. The button flips the
 * entry's favourite flag and reports the position and entry through the callback.
 */
package com.cylelor.dafang.homepages.work

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.dafang.R
import com.cylelor.dafang.extensions.color
import com.cylelor.dafang.extensions.drawable
import com.cylelor.dafang.extensions.getMipmapResource
import com.cylelor.dafang.networks.models.Navigation
import com.cylelor.dafang.persistent.MyPreference
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.widget.glide.GlideApp

class ViewHolderWorkAllNav(itemView: View,private val block:(MoreEditClickBlock)->Unit) : RecyclerView.ViewHolder(itemView) {
    private val image: AppCompatImageView = itemView.findViewById(R.id.nav_edit_cell_image)
    private val title: AppCompatTextView = itemView.findViewById(R.id.nav_edit_cell_title)
    private val btn: AppCompatImageView = itemView.findViewById(R.id.nav_edit_cell_btn)

    fun setData(nav: Navigation.Navi) {
        if (nav.module_black.isNotEmpty()){
            GlideApp.with(image).load(nav.module_black).dontAnimate().into(image)
        }else{
            image.setImageResource(getMipmapResource(itemView.context,nav.module))
        }
        title.text = nav.title
        if (nav.showEdit){
            itemView.setBackgroundColor(itemView.context.color(R.color.color_F8F8F8))
            btn.visibility = View.VISIBLE
        }else{
            itemView.setBackgroundColor(itemView.context.color(R.color.color_FFFFFF))
            btn.visibility = View.GONE
        }
        if (nav.fav){
            btn.setImageDrawable(btn.context.drawable(R.drawable.svg_work_cell_del))
        }else{
            btn.setImageDrawable(btn.context.drawable(R.drawable.svg_work_cell_add))
        }

        // clickable is stored on the entry and read when the tap happens, so it follows the
        // showEdit value from the latest bind.
        nav.clickable = !nav.showEdit
        itemView.setOnClickListener {
            if (nav.clickable){
                MyPreference.saveRecent(nav)
                RouterUtil.go(nav.direct,itemView.context)

            }

        }

        btn.setOnClickListener {
            // The flag is flipped before the callback, so the receiver sees the new state; the
            // button icon is not redrawn here.
            nav.fav = !nav.fav
            block(MoreEditClickBlock(adapterPosition,nav))
        }
    }

    /**
     * Redraws only the button icon and leaves the entry's flag untouched.
     */
    fun setFav(fav:Boolean){
        if (fav){
            btn.setImageDrawable(btn.context.drawable(R.drawable.svg_work_cell_del))
        }else{
            btn.setImageDrawable(btn.context.drawable(R.drawable.svg_work_cell_add))
        }
    }
}
