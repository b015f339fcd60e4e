/*
 * Declares a PopupWindow subclass with the standard constructor overloads and adds no behaviour of
 * its own.
 */
package com.cylelor.dafang.homepages.customer.filter.view

import android.content.Context
import android.util.AttributeSet
import android.widget.PopupWindow

class CustomerFilterPopupWindow @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : PopupWindow(context, attrs, defStyleAttr)
