/*
 * Builds a bottom tab bar from HomeTabBarButtons: buttons are collected in arrayButtons through
 * addItemApply and only put into btn_container when initialise is called. A click restyles every
 * button so that just the clicked one looks selected, then notifies the OnTabSelectedListener and
 * reports the click to the Sensors tracker. The listener can be set before or after buttons are
 * added, because both addItemApply and setOnTabSelectedListener attach the same click handling.
 * Tabs are matched by the path of their direct URI, for example "/tab/message" for the message
 * badge.
 */
package com.cylelor.crm.mobile.widget.tabbar

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.biz.badge.BadgeUtil
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import kotlinx.android.synthetic.main.view_bottom_tabbar.view.*

class HomeTabBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    
    init {
        inflate(context, R.layout.view_bottom_tabbar, this)
    }
    
    private val arrayButtons = ArrayList<HomeTabBarButton>()
    fun reset() {
        // Clears the views and the list together, so buttons added afterwards are not rejected as
        // duplicates by addItemApply.
        btn_container.removeAllViews()
        arrayButtons.clear()
    }
    
    fun selectIndex(index: Int) {
        // Out-of-range indexes are ignored; only the chosen button is restyled, and the others
        // keep whatever look they had.
        if (index in 0..(arrayButtons.size - 1)) {
            arrayButtons[index].select(true)
        }
    }
    
    // Index of the tab whose direct path equals alias; falls back to 0 when none matches.
    fun getButton(alias: String): Int {
        arrayButtons.withIndex().forEach { (i, it) ->
            val uri = Uri.parse(it.tab!!.direct)
            if (uri.path == alias) {
                return if(i > 0) i else 0
            }
        }
        return 0
    }
    
    fun getButton(index: Int): HomeTabBarButton? {
        // Returns null for any index at or past the end of the list.
        if (index < arrayButtons.size)
            return arrayButtons[index]
        return null
    }
    
    fun addItemApply(btn: HomeTabBarButton) {
        // Adding the same button twice does nothing.
        if (arrayButtons.contains(btn)) return
        arrayButtons.add(btn)
        // The click handler is attached here only if a listener is already set; otherwise
        // setOnTabSelectedListener attaches it later.
        tabSelectedListener?.let {
            btn.setOnClickListener { item ->
                arrayButtons.forEach { it1 -> it1.select(it1 == btn) }
                it.onTabSelected(item as HomeTabBarButton)
                SensorsDataAutoTrackHelper.trackViewOnClick(item)
            }
        }
    }
    
    fun initialise() {
        arrayButtons.forEach { btn ->
            btn_container.addView(btn, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                weight = 1f
            })
        }
    }
    
    private var tabSelectedListener: OnTabSelectedListener? = null
    
    fun setOnTabSelectedListener(l: OnTabSelectedListener) {
        tabSelectedListener = l
        // Replaces the click listener on every button already in the list, so a button added
        // earlier gets the same handling as one added through addItemApply.
        tabSelectedListener?.let {
            arrayButtons.forEach { btn ->
                btn.setOnClickListener { item ->
                    arrayButtons.forEach { it1 -> it1.select(it1 == btn) }
                    it.onTabSelected(btn)
                    SensorsDataAutoTrackHelper.trackViewOnClick(item)
                }
            }
        }
    }
    
    
    interface OnTabSelectedListener {
        fun onTabSelected(btn: HomeTabBarButton)
    }
    
    fun showMessageTips(num: Int) {
        // The app badge is updated first, then the count is shown on each tab whose path is
        // "/tab/message".
        BadgeUtil.setBadge(num)
        val btns = arrayButtons.filter {
            // A button whose tab or direct is null is left out by return@filter false.
            it.tab?.direct.let {
                val uri = Uri.parse(it ?: return@filter false)
                uri.path == "/tab/message"
            }
        }
        btns.forEach {
            it.showMessageTips(num)
        }
    }
}
