/*
 * Detects the soft keyboard on each global layout pass and scrolls the chat list to its end while
 * the keyboard is open. The first pass stores the status and navigation bar heights in the
 * activity. After that, any hidden height beyond those two is treated as keyboard.
 */
package com.cylelor.dafang.biz.message

import android.graphics.Rect
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.dafang.R

class KeyboardLayoutListener(private val activity: InvestChatDetailActivity)
    : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val r = Rect()
        activity.rootView!!.getWindowVisibleDisplayFrame(r)
        val screenHeight = activity.rootView!!.rootView.height
        // The first measurement assumes the keyboard is closed, so the window's top and bottom
        // insets are taken as bar heights.
        if (activity.statusBarHeight == 0) {
            //状态栏高度
            activity.statusBarHeight = r.top
            //导航栏高度
            activity.navigationBarHeight = screenHeight - r.bottom
        }
        // For example, with a screen height of 2000 and a visible height of 1200, this gives 800;
        // with bars of 80 + 120 = 200, 800 > 200 counts as keyboard open.
        val keyboardHeight = screenHeight - r.height() //状态栏 + 导航栏 + 键盘
        //通过高度差判断键盘状态，统一高度unit误差做延迟在跳转
        if (keyboardHeight > activity.statusBarHeight + activity.navigationBarHeight) {
            // Posted with a 50 ms delay so the scroll runs after the current layout pass.
            activity.findViewById<RecyclerView>(R.id.chat_rv).postDelayed({
                activity.findViewById<RecyclerView>(R.id.chat_rv).smoothScrollToPosition(activity.adapter.itemCount)
            }, 50)
        }
    }
}
