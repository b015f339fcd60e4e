/*
 * Lets page JavaScript toggle a native loading indicator through the nativeLoading alias, posting
 * a CbShowLoading to loadingCallback on the WebView's thread.
 */
package com.cylelor.crm.mobile.webviews

import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.cylelor.crm.mobile.webviews.capabilities.CbShowLoading

class JSLoadingMapping(private val webView: WebView) : Mapping {
    override fun alias(): String = "nativeLoading"

    var loadingCallback: ((cbShowLoading: CbShowLoading) -> Unit)? = null

    @Suppress("unused")
    @JavascriptInterface
    fun showLoading(show: String?) {
        val callback = loadingCallback
        if (callback != null) {
            webView.post {
                if (show != null) {
                    // Only the exact strings "true" and "false" reach the callback; "TRUE", "1" or
                    // null are ignored.
                    if (show == "true") {
                        callback(CbShowLoading(true))
                    } else if (show == "false") {
                        callback(CbShowLoading(false))
                    }
                }
            }
        }
    }
}
