/*
 * A SwipeRefreshLayout whose spinner always cycles through three fixed colour resources.
 */
package com.cylelor.crm.mobile.widget

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cylelor.crm.mobile.R

class MySwipeRefreshLayout : SwipeRefreshLayout {

    /**
     * Gives both a (Context) and a (Context, AttributeSet) constructor, so Java code and XML
     * inflation can both create it.
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        setColorSchemeResources(R.color.color_FF3015, R.color.color_FF4F25, R.color.color_FF8442)
    }
}
