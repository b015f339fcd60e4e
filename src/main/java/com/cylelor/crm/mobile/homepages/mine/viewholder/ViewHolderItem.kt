/*
 * Fills a menu row from a ModelMineItem with its icon, its title and optional salary text. A tap
 * routes to the item's direct target and reports the click, and other model types are ignored.
 */
package com.cylelor.crm.mobile.homepages.mine.viewholder

import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.extensions.getMipmapResource
import com.cylelor.crm.mobile.homepages.mine.model.ModelMineBase
import com.cylelor.crm.mobile.homepages.mine.model.ModelMineItem
import com.cylelor.crm.mobile.utils.RouterUtil
import com.cylelor.crm.mobile.widget.glide.GlideApp
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class ViewHolderItem(itemView: View) : ViewHolderMineBase(itemView) {
    private val avatar = itemView.findViewById<AppCompatImageView>(R.id.mine_item_icon)
    private val title = itemView.findViewById<AppCompatTextView>(R.id.mine_item_title)
    private val salary =itemView.findViewById<AppCompatTextView>(R.id.mine_item_salary)
    override fun set(model: ModelMineBase) {
        if (model is ModelMineItem) {
            // A non-empty icon URL is loaded with Glide, while an empty one falls back to a mipmap
            // looked up by the item's module name.
            if(model.item.icon.isNotEmpty()){
                GlideApp.with(itemView)
                    .load(model.item.icon)
                    .centerCrop()
                    .dontAnimate()
                    .into(avatar)
            }else {
                avatar.setImageResource(getMipmapResource(itemView.context, model.item.module))
            }
            title.text = model.item.title
            // Salary shows only when it is non-empty and the module is not "my_module_xc".
            // Otherwise it is hidden, which also clears state left over from a recycled row.
            if (model.item.salary.isNotEmpty() && model.item.module!="my_module_xc"){
                salary.text = model.item.salary
                salary.visibility = View.VISIBLE
            }else{
                salary.visibility = View.GONE
            }
            itemView.setOnClickListener {
                RouterUtil.go(model.item.direct, itemView.context)
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }
    }
}
