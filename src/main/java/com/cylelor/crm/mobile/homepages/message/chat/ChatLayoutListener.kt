/*
 * Watches global layout to detect the soft keyboard and, while it is open, scrolls the chat list
 * to the end after 50 ms. It measures the visible window frame of the activity's rootView and
 * stores the bar heights on the activity the first time it runs.
 */
package com.cylelor.crm.mobile.homepages.message.chat

import android.graphics.Rect
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.crm.mobile.R

internal class ChatLayoutListener(private val activity: ChatActivity) :
    ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val r = Rect()
        activity.rootView!!.getWindowVisibleDisplayFrame(r)
        val screenHeight = activity.rootView!!.rootView.height
        // The first pass is taken as keyboard-free. For example, a 2000 px screen with frame top
        // 80 and bottom 1880 gives status 80 and navigation 120.
        if (activity.statusBarHeight == 0) {
            activity.statusBarHeight = r.top
            activity.navigationBarHeight = screenHeight - r.bottom
        }

        val heightDifference =
            screenHeight - r.height()
        // With those values, a frame 1020 high gives 2000 - 1020 - 200 = 780 > 0, so the list
        // scrolls; a full 1800 frame gives 0 and nothing happens.
        val keyboardHeight =
            heightDifference - (activity.statusBarHeight + activity.navigationBarHeight)
        if (keyboardHeight > 0) {
            activity.findViewById<RecyclerView>(R.id.chat_rv).postDelayed(
                {
                    activity.findViewById<RecyclerView>(R.id.chat_rv).smoothScrollToPosition(activity.adapter.itemCount)
                },
                50
            )
        }
    }
}
