/*
 * Binds one navigation entry into a row that can switch between normal and edit mode. setData
 * picks the icon, then uses nav.showEdit to choose the background, show or hide the remove button
 * and set nav.clickable, which the row's click listener reads later. In normal mode a tap records
 * the entry as recent and routes to nav.direct. In edit mode only the remove button acts: it marks
 * the entry as no longer a favourite and hands its position and data to block.
 */
package com.cylelor.crm.mobile.homepages.work

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.extensions.color
import com.cylelor.crm.mobile.extensions.getMipmapResource
import com.cylelor.crm.mobile.networks.models.Navigation
import com.cylelor.crm.mobile.persistent.MyPreference
import com.cylelor.crm.mobile.utils.RouterUtil
import com.cylelor.crm.mobile.widget.glide.GlideApp
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class ViewHolderWorkFavNav(itemView: View, private val block: ((MoreEditClickBlock) -> Unit)) :
    RecyclerView.ViewHolder(itemView) {
    private val image = itemView.findViewById<AppCompatImageView>(R.id.nav_edit_cell_image)
    private val title = itemView.findViewById<AppCompatTextView>(R.id.nav_edit_cell_title)
    private val btn = itemView.findViewById<AppCompatImageView>(R.id.nav_edit_cell_btn)

    fun setData(nav: Navigation.Navi) {
        // A non-empty remote icon URL wins; otherwise a local mipmap is resolved from nav.module.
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
        // The row listener reads this flag at click time, so a tap in edit mode does nothing but
        // tracking.
        nav.clickable = !nav.showEdit
        itemView.setOnClickListener {
            if (nav.clickable) {
                // add to recent
                MyPreference.saveRecent(nav)
                RouterUtil.go(nav.direct, itemView.context)
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        btn.setOnClickListener {
            // The flag is changed before block runs, so the receiver already sees the entry as no
            // longer a favourite.
            nav.fav = false
            block.invoke(MoreEditClickBlock(adapterPosition, nav))
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }
}
