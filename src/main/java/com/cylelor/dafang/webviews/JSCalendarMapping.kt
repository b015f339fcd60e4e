/*
 * Hands the raw JSON string from page JavaScript, alias nativeCalendar, to calendarCallback
 * unparsed and directly on the bridge thread.
 */
package com.cylelor.dafang.webviews

import android.webkit.JavascriptInterface

import com.cylelor.dafang.webviews.capabilities.CbSaveCalendar

class JSCalendarMapping : Mapping {

    var calendarCallback: ((CbSaveCalendar) -> Unit)? = null

    @JavascriptInterface
    fun setCalendar(json: String) {
        calendarCallback?.invoke(CbSaveCalendar(json))
    }

    override fun alias(): String = "nativeCalendar"
}
