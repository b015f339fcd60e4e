/*
 * Single bottom-tab button that draws itself from a tab description. setTab stores the tab, paints
 * the unselected state and passes the tab on to any attached fragment. select picks an icon by the
 * path of the tab link and tints the icon and title with the tab's selected or default colour. A
 * count badge is shown or hidden separately by showMessageTips.
 */
package com.cylelor.dafang.widget.tabbar

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseTabFragment
import com.cylelor.dafang.extensions.drawable
import com.cylelor.dafang.networks.responses.RespTabBar

import kotlinx.android.synthetic.main.view_bottom_tabbar_btn.view.*

class HomeTabBarButton : FrameLayout {

    var fragment: BaseTabFragment? = null
    var tab: RespTabBar.Tab? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.view_bottom_tabbar_btn, this)
    }

    // The property fragment already generates a JVM setFragment, so this builder-style setter
    // needs a different JVM name.
    @JvmName("setFragment_2")
    fun setFragment(fragment: BaseTabFragment): HomeTabBarButton {
        this.fragment = fragment
        return this
    }

    // Same JVM name clash as above, here with the generated setter of tab.
    @JvmName("setTab_2")
    fun setTab(tab: RespTabBar.Tab?): HomeTabBarButton {
        this.tab = tab
        tab?.let {
            select(false)
        }
        // setFragment must be called first; if no fragment is attached yet, the tab is not passed
        // on.
        fragment?.tab = tab
        return this
    }

    fun select(select: Boolean) {
        // Nothing is drawn while tab is null.
        tab?.let {
            // Paths other than these four (a web page as a tab) get a plain icon. Colours come
            // without '#': "FF0000" becomes #FF0000, and parseColor throws on malformed values.
            when (Uri.parse(it.direct).path) {
                "/tab/message" -> {
                    selectTab(select, it.title, R.drawable.svg_ic_tab_message, Color.parseColor("#" + it.select_color), Color.parseColor("#" + it.default_color))
                }
                "/tab/work" -> {
                    selectTab(select, it.title, R.drawable.svg_ic_tab_work, Color.parseColor("#" + it.select_color), Color.parseColor("#" + it.default_color))
                }
                "/tab/customer" -> {
                    selectTab(select, it.title, R.drawable.svg_ic_tab_customer, Color.parseColor("#" + it.select_color), Color.parseColor("#" + it.default_color))
                }
                "/tab/my" -> {
                    selectTab(select, it.title, R.drawable.svg_ic_tab_my, Color.parseColor("#" + it.select_color), Color.parseColor("#" + it.default_color))
                }
                else -> {
                    selectTab(select, it.title, R.drawable.svg_ic_tab_web, Color.parseColor("#" + it.select_color), Color.parseColor("#" + it.default_color))
                }
            }
        }
    }

    private fun selectTab(select: Boolean, title: String?, res: Int, sc: Int, uc: Int) {
        // The icon is reloaded on each call before it is tinted.
        navigation_bar_btn_icon.setImageDrawable(context.drawable(res))
        // The selected state uses sc for both icon and text, any other state uses uc, and the
        // title is the same either way.
        if (select) {
            navigation_bar_btn_icon.setColorFilter(sc)
            navigation_bar_btn_text.text = title
            navigation_bar_btn_text.setTextColor(sc)
        } else {
            navigation_bar_btn_icon.setColorFilter(uc)
            navigation_bar_btn_text.text = title
            navigation_bar_btn_text.setTextColor(uc)
        }
    }

    fun showMessageTips(num: Int) {
        // Zero hides the badge; any other value, negatives included, is shown as its number, and
        // bringToFront keeps the badge drawn above the icon.
        if (num == 0){
            tv_msg_tips.visibility = View.GONE
        }else{
            tv_msg_tips.visibility = View.VISIBLE
            tv_msg_tips.text = num.toString()
            tv_msg_tips.bringToFront()
        }
    }

}
