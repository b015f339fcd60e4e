/*
 * A SwipeRefreshLayout that always uses the app's three-color spinner scheme, set at construction
 * so that XML-inflated and code-created instances match.
 */
package com.cylelor.dafang.widget

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cylelor.dafang.R

class MySwipeRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SwipeRefreshLayout(context, attrs) {

    init {
        setColorSchemeResources(R.color.color_FF3015, R.color.color_FF4F25, R.color.color_FF8442)
    }
}
