/*
 * Binds one advertisement item to its row: icon, title, subtitle, a "new" badge and an update
 * marker. A tap routes by the item's module to a web page, to a PDF view given the title and URL
 * as JSON, or to a native module. The update marker depends on a preference keyed by the item's
 * title. It stays visible until the stored value equals the item's updated value, and a tap stores
 * that value.
 */
package com.cylelor.dafang.homepages.work

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DecodeFormat
import com.cylelor.dafang.R
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.models.WorkAdvItem
import com.cylelor.dafang.persistent.MyPreference
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.widget.glide.GlideApp
import com.calnonex.slothrestme.SlothGson

class ViewHolderWorkAdv(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val image: AppCompatImageView = itemView.findViewById(R.id.work_ad_item_icon)
    private val title: AppCompatTextView = itemView.findViewById(R.id.work_ad_item_title)
    private val subtitle: AppCompatTextView = itemView.findViewById(R.id.work_ad_item_subtitle)
    private val new:AppCompatImageView = itemView.findViewById(R.id.iv_new)
    private val new_message:View = itemView.findViewById(R.id.view_new)


    /**
     * The icon loads only when its URL is non-empty; otherwise the image view is cleared.
     */
    fun setData(advItem: WorkAdvItem) {
        if (advItem.icon.isNotEmpty()){
            GlideApp.with(image).load(advItem.icon).dontAnimate().into(image)
        } else {
            // Clearing the Glide request keeps a recycled row from showing a late-arriving icon
            // from an item it bound before.
            GlideApp.with(image).clear(image)
            image.setImageDrawable(null)
        }
        title.text = advItem.title
        subtitle.text = advItem.subtitle
        // The listener is replaced on every bind, so it always captures the item currently shown.
        itemView.setOnClickListener {
            when(advItem.module){
                "/features/activity/webview"->{
                    RouterUtil.go(RestConstants.webModuleURL(advItem.direct, advItem.title),itemView.context)
                }
                "/modules/view/pdf"->{
                    RouterUtil.go(RestConstants.nativeModuleURL(advItem.module),itemView.context, SlothGson.toJson(hashMapOf<String,String>().apply {
                        put("title",advItem.title)
                        put("url", advItem.direct)
                    }))
                }
                else->{
                    RouterUtil.go(RestConstants.nativeModuleURL(advItem.module),itemView.context)
                }
            }
            // remember the seen update time so the marker stays hidden
            if (!advItem.updated.isNullOrEmpty()){
                MyPreference.save("work_adv_${advItem.title}", advItem.updated!!)
                new_message.visibility = View.GONE
            }

        }
        // Loads the badge drawable with ARGB_8888 decoding only when new is exactly "1"; null,
        // empty or any other value hides it.
        if (!advItem.new.isNullOrEmpty() && advItem.new=="1"){
            new.visibility = View.VISIBLE
            GlideApp.with(new).load(R.drawable.gif_work_new).format(DecodeFormat.PREFER_ARGB_8888).into(new)
        }else{
            new.visibility = View.GONE
        }
        if (advItem.updated.isNullOrEmpty()){
            new_message.visibility = View.GONE
        }else{
            // For example, updated "5" with stored "5" hides the marker, while a stored "4" or no
            // stored value shows it until the row is tapped. Items with the same title share one
            // key and so share one marker state.
            val time = MyPreference["work_adv_${advItem.title}"]
            if (time == advItem.updated){
                new_message.visibility = View.GONE
            }else{
                new_message.visibility = View.VISIBLE
            }
        }
    }
}
