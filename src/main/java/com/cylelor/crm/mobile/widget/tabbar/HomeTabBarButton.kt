/*
 * A single bottom tab button that holds a RespTabBar.Tab and, optionally, a BaseTabFragment.
 * select looks at the path of the tab's direct URI to pick one of four icons, then tints the icon
 * and title with the tab's selected or default colour. Call setFragment_2 before setTab_2, because
 * setTab_2 passes the tab to the fragment only if one is already set. showMessageTips shows or
 * hides the count bubble.
 */
package com.cylelor.crm.mobile.widget.tabbar

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.baseutils.BaseTabFragment
import com.cylelor.crm.mobile.extensions.drawable
import com.cylelor.crm.mobile.networks.responses.RespTabBar
import kotlinx.android.synthetic.main.view_bottom_tabbar_btn.view.*

class HomeTabBarButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    var tab: RespTabBar.Tab? = null
    var fragment: BaseTabFragment? = null
    
    // Returns this, so setup calls can be chained.
    fun setFragment_2(fragment: BaseTabFragment): HomeTabBarButton {
        this.fragment = fragment
        return this
    }
    
    fun setTab_2(tab: RespTabBar.Tab?): HomeTabBarButton {
        this.tab = tab
        // A non-null tab is drawn unselected straight away; a null tab leaves the view unchanged.
        tab?.let {
            select(false)
        }
        // The fragment receives the tab even when it is null.
        fragment?.setTab(tab)
        return this
    }
    
    init {
        inflate(context, R.layout.view_bottom_tabbar_btn, this)
    }
    
    fun select(select: Boolean) {
        tab?.let {
            val uri = Uri.parse(it.direct)
            when(uri.path) {
                "/tab/work" -> {
                    // The colours are stored without a leading '#': select_color "FF0000" becomes
                    // "#FF0000" before it is parsed.
                    selectTab(select,
                        it.title, R.drawable.svg_ic_tab_work,
                        Color.parseColor("#" + it.select_color), Color.parseColor("#" + it.default_color)
                    )
                }
                "/tab/customer" -> {
                    selectTab(select,
                        it.title, R.drawable.svg_ic_tab_customer,
                        Color.parseColor("#" + it.select_color), Color.parseColor("#" + it.default_color)
                    )
                }
                "/tab/message" -> {
                    selectTab(select,
                        it.title, R.drawable.svg_ic_tab_message,
                        Color.parseColor("#" + it.select_color), Color.parseColor("#" + it.default_color)
                    )
                }
                "/tab/my" -> {
                    selectTab(select,
                        it.title, R.drawable.svg_ic_tab_my,
                        Color.parseColor("#" + it.select_color), Color.parseColor("#" + it.default_color)
                    )
                }
            }
        }
    }
    
    private fun selectTab(select: Boolean, title: String?, res: Int, sc: Int, uc: Int) {
        // The same icon is set in both states; only its tint and the text colour change, sc when
        // selected and uc otherwise.
        navigation_bar_btn_icon.setImageDrawable(context.drawable(res))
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
        // Zero hides the bubble; any other value, negatives included, is shown as its decimal
        // text.
        if(num==0){
           tv_msg_tips.visibility = View.GONE
        }else{
            tv_msg_tips.visibility = View.VISIBLE
            tv_msg_tips.text = num.toString()
            // Raises the bubble above its sibling views in the FrameLayout so the icon does not
            // cover it.
            tv_msg_tips.bringToFront()
        }
    }
}
