/*
 * Binds one navigation entry to a plain row. A click records the entry as recent, unless it is the
 * "modules_all" item, and routes to nav.direct. It then logs an analytics event tagged
 * "favorites", but only when the view's context is a BaseActivity that has a batch.
 */
package com.cylelor.dafang.homepages.work

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.extensions.getMipmapResource
import com.cylelor.dafang.networks.models.Batch
import com.cylelor.dafang.networks.models.Navigation
import com.cylelor.dafang.persistent.MyPreference
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.analysis.AnalyzeUtils
import com.cylelor.dafang.widget.glide.GlideApp

class ViewHolderWorkNav(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val image: AppCompatImageView = itemView.findViewById(R.id.nav_cell_image)
    private val title: AppCompatTextView = itemView.findViewById(R.id.nav_cell_title)

    fun setData(nav: Navigation.Navi) {
        if (nav.module_black.isNotEmpty()) {
            GlideApp.with(image).load(nav.module_black).dontAnimate().into(image)
        } else {
            image.setImageResource(itemView.context.getMipmapResource(nav.module))
        }
        title.text = nav.title

        itemView.setOnClickListener {
            // The "modules_all" entry still routes but is never saved to the recent list.
            if (nav.module != "modules_all"){
                MyPreference.saveRecent(nav)
            }

            RouterUtil.go(nav.direct, itemView.context)

            if (itemView.context is BaseActivity) {
                val batch=(itemView.context as BaseActivity).batch
                if (batch!=null){
                    // When Batch.copy returns null, no event is sent. Otherwise the returned copy,
                    // not the activity's own batch, gets the module as its event id.
                    Batch.copy(batch)?.apply {
                        eventId=nav.module
                        reqContent="favorites"
                        AnalyzeUtils.getInstance().onEvent(this)
                    }
                }

            }
        }
    }

}
