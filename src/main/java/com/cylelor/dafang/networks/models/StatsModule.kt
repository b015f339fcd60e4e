/*
 * Captures the app version and device details once, when an instance is built, and URL-encodes the
 * device strings as UTF-8.
 */
package com.cylelor.dafang.networks.models

import android.os.Build
import com.cylelor.dafang.utils.SystemUtil
import java.net.URLEncoder

class StatsModule {
    val appVersion = SystemUtil.version()
    /**
     * URLEncoder turns spaces into '+', so "A B" becomes "A+B".
     */
    val manufacturer = URLEncoder.encode(Build.MANUFACTURER, "utf-8")
    /**
     * Holds Build.MODEL, not the manufacturer.
     */
    val brand = URLEncoder.encode(Build.MODEL, "utf-8")
    val rom = URLEncoder.encode(Build.PRODUCT, "utf-8")
    val osVersion = Build.VERSION.SDK_INT
    val os = "android"
    val type = "1"
}
