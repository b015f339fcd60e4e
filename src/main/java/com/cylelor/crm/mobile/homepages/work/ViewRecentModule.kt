/*
 * A self-inflating cell for the recently used modules list, showing one module's icon and title
 * and routing to it on tap. The calendar module has an extra state: showAnim(true) swaps in a
 * rotating calendar icon and sets showCalendar. A later tap on that cell saves today's date under
 * day_calendar_notify, then showAnim(false) stops the rotation and restores the normal icon. Every
 * tap also sends an analytics event tagged as recent when the host is a BaseActivity with a batch.
 */
package com.cylelor.crm.mobile.homepages.work

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.baseutils.BaseActivity
import com.cylelor.crm.mobile.extensions.getMipmapResource
import com.cylelor.crm.mobile.networks.models.Batch
import com.cylelor.crm.mobile.networks.models.Navigation
import com.cylelor.crm.mobile.persistent.MyPreference
import com.cylelor.crm.mobile.utils.RouterUtil
import com.cylelor.crm.mobile.utils.TimeUtil
import com.cylelor.crm.mobile.utils.analysis.AnalyzeUtils
import com.cylelor.crm.mobile.widget.anim.RecentRotateAnim
import com.cylelor.crm.mobile.widget.glide.GlideApp
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class ViewRecentModule : LinearLayout {
    /**
     * True only while showAnim(true) is in effect; the click listener reads it to decide whether
     * to save the date.
     */
    var showCalendar = false

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Inflates the cell layout into this view itself, so the findViewById calls below resolve its
     * children.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.view_work_recent_cell, this)
    }

    fun setModule(module: Navigation.Navi) {
        // Without a remote icon URL the local mipmap is named by prefixing recent_ to the module,
        // e.g. modules_calendar gives recent_modules_calendar.
        if (module.module_white.isNullOrEmpty()) {
            findViewById<AppCompatImageView>(R.id.recent_icon).setImageResource(context.getMipmapResource("recent_" + module.module))
        } else {
            GlideApp.with(findViewById<AppCompatImageView>(R.id.recent_icon)).load(module.module_white).dontAnimate().into(findViewById<AppCompatImageView>(R.id.recent_icon))
        }
        findViewById<AppCompatTextView>(R.id.recent_title).text = module.title
        setOnClickListener {
            if (module.module == "modules_calendar") {
                // 保存时间
                if (showCalendar) {
                    MyPreference.save("day_calendar_notify", TimeUtil.getToday())
                }
                // This runs after the save because it resets showCalendar to false.
                showAnim(false)
            }
            RouterUtil.go(module.direct, context)
            if (context is BaseActivity) {
                val batch = (context as BaseActivity).batch?.let { Batch.copy(it) }
                batch?.let {
                    it.eventId = module.module
                    it.reqContent = "recent"
                    AnalyzeUtils.getInstance().onEvent(it)
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    fun showAnim(action: Boolean) {
        showCalendar = action
        if (action) {
            findViewById<AppCompatImageView>(R.id.recent_icon).setImageResource(R.drawable.icon_recent_calander)
            val rotateAnimation = RecentRotateAnim.recentRotateAnim
            // The rotation repeats without end at 500 ms per cycle until clearAnimation is called
            // in the false branch.
            rotateAnimation.repeatCount = Animation.INFINITE
            rotateAnimation.duration = 500
            rotateAnimation.interpolator = LinearInterpolator()
            findViewById<AppCompatImageView>(R.id.recent_icon).startAnimation(rotateAnimation)
        } else {
            findViewById<AppCompatImageView>(R.id.recent_icon).clearAnimation()
            findViewById<AppCompatImageView>(R.id.recent_icon).setImageResource(context.getMipmapResource("recent_modules_calendar"))
        }
    }
}
