/*
 * Subclasses PopupWindow and only forwards its constructor arguments, adding no behavior of its
 * own.
 */
package com.cylelor.dafang.homepages.customer.filter

import android.content.Context
import android.util.AttributeSet
import android.widget.PopupWindow

class CustomerFilterPopupWindow @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : PopupWindow(context, attrs, defStyleAttr) {

}
