package com.cylelor.dafang.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.widget.NestedScrollView

/**
 * A NestedScrollView whose descendant tagged "sticky" stays pinned at its top once scrolled past.
 */
class StickyScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    NestedScrollView(context, attrs, defStyleAttr) {

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        findViewWithTag<View>("sticky")?.let {
            it.translationY = maxOf(0, t - it.top).toFloat()
            // drawn above the siblings it slides over
            it.translationZ = 1f
        }
    }
}
