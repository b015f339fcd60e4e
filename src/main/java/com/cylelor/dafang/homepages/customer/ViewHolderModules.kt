/*
 * Binds a Navigation.Navi entry to a row with an icon and a title. A tap first records the entry
 * with MyPreference.saveRecent and then routes to its direct target. When the row sits in a
 * BaseActivity that has a batch, the tap also saves an analysis event tagged with the entry's
 * module.
 */
package com.cylelor.dafang.homepages.customer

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
import com.cylelor.dafang.utils.SystemUtil
import com.cylelor.dafang.utils.analysis.Analyze
import com.cylelor.dafang.widget.glide.GlideApp

class ViewHolderModules(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val title : AppCompatTextView = itemView.findViewById(R.id.customer_role_title)
    private val icon : AppCompatImageView = itemView.findViewById(R.id.customer_role_ic)

    fun set(role: Navigation.Navi){
        // An empty icon URL falls back to a mipmap resource that getMipmapResource looks up by the
        // module name.
        if (role.icon.isNotEmpty()){
            GlideApp.with(icon).load(role.icon).centerCrop().dontAnimate().into(icon)
        }else{
            icon.setImageResource(itemView.context.getMipmapResource(role.module))
        }
        title.text = role.title
        itemView.setOnClickListener{
            MyPreference.saveRecent(role)
            // When direct is empty, only a toast is shown, but the entry is still saved as recent
            // and the analysis event still fires.
            if (role.direct.isNotEmpty())
                RouterUtil.go(role.direct, itemView.context)
            else
                SystemUtil.showToast("未配置路由信息")
            val act = itemView.context
            if (act is BaseActivity) {
                // The eventId is set on the result of Batch.copy, not on act.batch itself; a null
                // batch or a context that is not a BaseActivity skips analysis.
                val batch = act.batch?.let { Batch.copy(it) }
                batch?.let {
                    it.eventId = role.module
                    Analyze.saveAnalyze(it)
                }
            }
        }
    }

}
