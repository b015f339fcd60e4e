/*
 * Binds one WorkAdvItem row: its icon, title and subtitle, a click that routes by module, and two
 * markers. The animated new_ badge shows when the item's new field is "1". The new_message dot
 * compares the item's updated value with the one stored in MyPreference under "work_adv_" plus the
 * title. A click saves the current value, so the dot stays hidden until updated changes.
 */
package com.cylelor.crm.mobile.homepages.work

import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.DecodeFormat
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.networks.models.WorkAdvItem
import com.cylelor.crm.mobile.persistent.MyPreference
import com.cylelor.crm.mobile.utils.RouterUtil
import com.cylelor.crm.mobile.widget.glide.GlideApp
import com.calnonex.slothrestme.SlothGson

class ViewHolderWorkAdv(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val image: AppCompatImageView = itemView.findViewById(R.id.work_ad_item_icon)
    private val title: AppCompatTextView = itemView.findViewById(R.id.work_ad_item_title)
    private val subtitle: AppCompatTextView = itemView.findViewById(R.id.work_ad_item_subtitle)
    private val new_: AppCompatImageView = itemView.findViewById(R.id.iv_new)
    private val new_message: View = itemView.findViewById(R.id.view_new)

    fun setData(advItem: WorkAdvItem) {
        // With an empty icon, no load is started and the image view is cleared.
        if (advItem.icon.isNotEmpty()) {
            GlideApp.with(image).load(advItem.icon).dontAnimate().into(image)
        } else {
            GlideApp.with(image).clear(image)
            image.setImageDrawable(null)
        }
        title.text = advItem.title
        subtitle.text = advItem.subtitle
        itemView.setOnClickListener {
            // The pdf module gets a native route, with title and direct passed as JSON. The
            // webview module builds a web route from direct and title. Any other module is opened
            // as a native route by its own path.
            when (advItem.module) {
                "/modules/view/pdf" -> {
                    val url = RestConstants.nativeModuleURL("/modules/view/pdf")
                    val params = hashMapOf<String, Any?>("title" to advItem.title, "url" to advItem.direct)
                    RouterUtil.go(url, itemView.context, SlothGson.toJson(params))
                }
                "/features/activity/webview" -> {
                    val url = RestConstants.webModuleURL(advItem.direct, advItem.title)
                    RouterUtil.go(url, itemView.context)
                }
                else -> {
                    val url = RestConstants.nativeModuleURL(advItem.module)
                    RouterUtil.go(url, itemView.context)
                }
            }

            // The seen value is keyed by title, so two items with the same title share one marker.
            if (!advItem.updated.isNullOrEmpty()) {
                MyPreference.save("work_adv_" + advItem.title, advItem.updated)
                new_message.visibility = View.GONE
            }
        }
        if (!advItem.new.isNullOrEmpty() && advItem.new == "1") {
            new_.visibility = View.VISIBLE
            GlideApp.with(new_).load(R.drawable.gif_work_new).format(DecodeFormat.PREFER_ARGB_8888).into(new_)
        } else new_.visibility = View.GONE

        // Each branch sets visibility explicitly, because a recycled view still holds the previous
        // row's state. With no updated value there is nothing to compare, so the dot stays hidden.
        if (advItem.updated.isNullOrEmpty()) new_message.visibility = View.GONE
        else {
            var updated: String? = MyPreference.get("work_adv_" + advItem.title)
            if (updated == advItem.updated) {
                new_message.visibility = View.GONE
            } else {
                new_message.visibility = View.VISIBLE
            }
        }

    }
}
