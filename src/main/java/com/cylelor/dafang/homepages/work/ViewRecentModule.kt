/*
 * A LinearLayout that inflates a recent-module cell and binds one navigation entry to it.
 * setModule sets the icon and title and a click handler that routes and logs an analytics event
 * tagged "recent". For the calendar module, the click also stops the spinning calendar hint that
 * showAnim(true) starts. showCalendar links the two: showAnim sets it, and a click while it is
 * true saves today's date under "day_calendar_notify" before showAnim(false) clears it.
 */
package com.cylelor.dafang.homepages.work

import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.extensions.getMipmapResource
import com.cylelor.dafang.networks.models.Batch
import com.cylelor.dafang.networks.models.Navigation
import com.cylelor.dafang.persistent.MyPreference
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.TimeUtil
import com.cylelor.dafang.utils.analysis.AnalyzeUtils
import com.cylelor.dafang.widget.anim.RecentRotateAnim
import com.cylelor.dafang.widget.glide.GlideApp

class ViewRecentModule @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    init {
        inflate(context, R.layout.view_work_recent_cell, this)
    }

    /**
     * True only between showAnim(true) and the next showAnim(false).
     */
    var showCalendar = false

    fun setModule(module: Navigation.Navi) {

        // When module_white is null or empty, the mipmap name gets a "recent_" prefix. For
        // example, module "modules_calendar" resolves "recent_modules_calendar".
        if (!module.module_white.isNullOrEmpty()) {
            GlideApp.with(findViewById<AppCompatImageView>(R.id.recent_icon)).load(module.module_white).dontAnimate().into(findViewById<AppCompatImageView>(R.id.recent_icon))
        } else {
            findViewById<AppCompatImageView>(R.id.recent_icon).setImageResource(context.getMipmapResource("recent_${module.module}"))
        }

        findViewById<AppCompatTextView>(R.id.recent_title).text = module.title
        setOnClickListener {
            if (module.module == "modules_calendar") {
                // The date is saved only if the hint was showing, but the animation is cleared
                // either way, before routing.
                if (showCalendar) {
                    MyPreference.save("day_calendar_notify", TimeUtil.getToday())
                }
                showAnim(false)

            }
            RouterUtil.go(module.direct, context)

            if (context is BaseActivity) {

                val batch=(context as BaseActivity).batch
                if (batch!=null){
                    Batch.copy(batch)?.apply {
                        eventId=module.module
                        reqContent="recent"
                        AnalyzeUtils.getInstance().onEvent(this)
                    }
                }

            }
        }
    }

    /**
     * showAnim(false) always restores the bundled calendar mipmap, even when the bound module had
     * a module_white URL.
     */
    fun showAnim(action: Boolean) {
        showCalendar = action
        if (action) {
            findViewById<AppCompatImageView>(R.id.recent_icon).setImageResource(R.drawable.icon_recent_calander)
            RecentRotateAnim.recentRotateAnim.apply {
                // A repeatCount of -1 repeats without end, one turn per 500 ms at constant speed,
                // until clearAnimation runs in the false branch.
                repeatCount = -1
                duration = 500
                interpolator = LinearInterpolator()
                findViewById<AppCompatImageView>(R.id.recent_icon).startAnimation(this)
            }
        } else {
            findViewById<AppCompatImageView>(R.id.recent_icon).clearAnimation()
            findViewById<AppCompatImageView>(R.id.recent_icon).setImageResource(context.getMipmapResource("recent_modules_calendar"))
        }

    }

}
