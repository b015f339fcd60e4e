/*
 * Bottom tab bar that holds a list of tab buttons, lays them out with equal weight in the inflated
 * container, and on a click draws only the clicked one as selected. Callers build it with reset,
 * then addItemApply for each button, then initialise. setOnTabSelectedListener may come before or
 * after the adds, since both paths install the same click handler. Lookups match a tab by the path
 * of its direct link.
 */
package com.cylelor.dafang.widget.tabbar

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.cylelor.dafang.R
import com.cylelor.dafang.biz.badge.BadgeUtil
import com.cylelor.dafang.networks.responses.RespTabBar

import kotlinx.android.synthetic.main.view_bottom_tabbar.view.*

class HomeTabBar : FrameLayout {

    // Buttons in the order they were added; the indexes used by selectIndex and getButton refer to
    // this order.
    internal val arrayButtons = ArrayList<HomeTabBarButton>()

    fun reset() {
        btn_container.removeAllViews()
        arrayButtons.clear()
    }

    // Only redraws that one button as selected; the other buttons keep their look and the listener
    // is not called.
    fun selectIndex(index: Int) {
        if (index in 0 until arrayButtons.size) {
            arrayButtons[index].select(true)
        }
    }

    // Index of the button whose tab path matches alias, or 0 when none matches
    fun getButton(alias: String): Int {
        val index = arrayButtons.indexOfFirst {
            // Every button needs a tab here, or the non-null assertion throws.
            Uri.parse(it.tab!!.direct).path == alias
        }
        // indexOfFirst gives -1 when nothing matches, and the check folds that into 0.
        return if (index > 0) index else 0
    }

    fun getButton(index: Int): HomeTabBarButton? {
        return if (index < arrayButtons.size) {
            arrayButtons[index]
        } else null
    }

    fun interface OnTabSelectedListener {
        fun onTabSelected(btn: HomeTabBarButton)
    }

    private var tabSelectedListener: OnTabSelectedListener? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.view_bottom_tabbar, this)
    }

    fun addItemApply(btn: HomeTabBarButton) {
        // Duplicates are ignored. A click handler is set only if a listener already exists, and
        // that handler draws only the clicked button selected.
        if (arrayButtons.contains(btn)) {
            return
        }
        arrayButtons.add(btn)
        tabSelectedListener?.let { listener ->
            btn.setOnClickListener {
                arrayButtons.forEach { b -> b.select(b == btn) }
                listener.onTabSelected(it as HomeTabBarButton)
            }
        }
    }

    // Attaches each button once; calling this again without reset would try to add views that
    // already have a parent.
    fun initialise() {
        arrayButtons.forEach {
            btn_container.addView(it, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                weight = 1F
            })
        }
    }

    fun setOnTabSelectedListener(l: OnTabSelectedListener) {
        tabSelectedListener = l
        tabSelectedListener?.let { listener ->
            arrayButtons.forEach { btn ->
                btn.setOnClickListener {
                    arrayButtons.forEach { it.select(it == btn) }
                    listener.onTabSelected(btn)
                }
            }
        }
    }

    fun showMessageTips(num: Int) {
        // Sets the app badge first, then updates only the buttons whose tab path is /tab/message.
        BadgeUtil.setBadge(num)
        arrayButtons.filter {
            Uri.parse(it.tab?.direct).path == "/tab/message"
        }.forEach {
            it.showMessageTips(num)
        }
    }
}
