/*
 * Resizes the activity's content child when the visible window height changes, for example when a
 * soft keyboard opens or closes. assistActivity builds an instance that registers a global layout
 * listener on the first child of android.R.id.content. That listener keeps the instance reachable,
 * so the caller needs no reference to it. On each layout pass, a height is applied only when the
 * visible frame height differs from the last value seen. The child must have
 * FrameLayout.LayoutParams, or the cast in the constructor throws.
 */
package com.cylelor.dafang.webviews

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout

import com.cylelor.dafang.MyApp
import com.cylelor.dafang.R

class AndroidBug5497Workaround private constructor(activity: Activity) {
    private var act: Activity
    private val mChildOfContent: View
    /**
     * Starts at 0, so the first layout pass always applies a height.
     */
    private var usableHeightPrevious = 0
    private val frameLayoutParams: FrameLayout.LayoutParams
    private var softHeight = 0

    init {
        val content = activity.findViewById<View>(android.R.id.content) as FrameLayout
        act = activity
        mChildOfContent = content.getChildAt(0)
        mChildOfContent.viewTreeObserver.addOnGlobalLayoutListener {
            possiblyResizeChildOfContent()
        }
        frameLayoutParams = mChildOfContent.layoutParams as FrameLayout.LayoutParams
    }

    private fun possiblyResizeChildOfContent() {
        val usableHeightNow = computeUsableHeight()
        if (usableHeightNow != usableHeightPrevious) {
            val rootView = mChildOfContent.rootView
            val usableHeightSansKeyboard = rootView.height
            val heightDifference = usableHeightSansKeyboard - usableHeightNow
            // More than a quarter of the root hidden counts as keyboard open. With a root of 2000
            // and a visible height of 1200, the difference is 800, which exceeds 500, so the
            // height becomes 1200 plus dimen_60 plus the status bar offset. Otherwise the height
            // is the root height minus the navigation bar.
            if (heightDifference > usableHeightSansKeyboard / 4) {
                // keyboard probably just became visible
                frameLayoutParams.height = usableHeightSansKeyboard -
                        heightDifference +
                        MyApp.instance.resources.getDimension(R.dimen.dimen_60).toInt() +
                        statusHeight
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = usableHeightSansKeyboard - virtualBarHeight
            }
            // requestLayout makes the new height take effect. Storing usableHeightNow afterwards
            // makes later passes with the same height skip all of this.
            mChildOfContent.requestLayout()
            usableHeightPrevious = usableHeightNow
        }
    }

    // 获取虚拟按键的高度
    private val virtualBarHeight: Int
        /**
         * Real display height minus the height reported by getSize, for example 2340 minus 2214
         * gives 126. Returns 0 if the reflective getRealMetrics call fails.
         */
        private get() {
            var vh = 0
            val windowManager = MyApp.instance.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = windowManager.defaultDisplay
            val dm = DisplayMetrics()
            try {
                val c = Class.forName("android.view.Display")
                val method = c.getMethod("getRealMetrics", DisplayMetrics::class.java)
                method.invoke(display, dm)
                val size = Point()
                windowManager.defaultDisplay.getSize(size)
                vh = dm.heightPixels - size.y
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return vh
        }
    // 获取状态栏高度
    private val   statusHeight: Int
        /**
         * The top of the visible frame, which is the space the status bar covers when it is shown.
         */
        private get() {
            val frame = Rect()
            act.window.decorView.getWindowVisibleDisplayFrame(frame)
            return frame.top
        }

    companion object {
        fun assistActivity(activity: Activity) {
            AndroidBug5497Workaround(activity)
        }
    }

    private fun computeUsableHeight(): Int {
        val r = Rect()
        mChildOfContent.getWindowVisibleDisplayFrame(r)
        softHeight = r.height() - r.bottom
        // Height of the visible frame from its top to its bottom edge.
        return r.bottom - r.top
    }
}
