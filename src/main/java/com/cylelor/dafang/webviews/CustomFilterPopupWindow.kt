/*
 * A PopupWindow whose constructor sets it to fill the parent's width, wrap its content's height,
 * and take focus. The two shorter constructors delegate to the three-argument one.
 */
package com.cylelor.dafang.webviews

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.PopupWindow

class CustomFilterPopupWindow : PopupWindow {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        width = LinearLayout.LayoutParams.MATCH_PARENT
        height = LinearLayout.LayoutParams.WRAP_CONTENT
        isFocusable = true
    }

}
