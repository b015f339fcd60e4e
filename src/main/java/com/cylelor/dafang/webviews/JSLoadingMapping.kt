/*
 * Turns page script calls to showLoading into CbShowLoading events for loadingCallback, posting
 * each onto the WebView's UI thread; nothing is posted when no callback is set at call time.
 */
package com.cylelor.dafang.webviews

import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.cylelor.dafang.webviews.capabilities.CbShowLoading

class JSLoadingMapping(private val webView: WebView) : Mapping {
    var loadingCallback: ((CbShowLoading) -> Unit)? = null

    @JavascriptInterface
    fun showLoading(show: String?) {
        loadingCallback?.let { callback ->
            webView.post {
                // Only the exact strings "true" and "false" fire the callback; any other value,
                // including null, is dropped silently.
                when (show) {
                    "true" -> callback.invoke(CbShowLoading(true))
                    "false" -> callback.invoke(CbShowLoading(false))
                }
            }
        }
    }

    override fun alias(): String {
        return "nativeLoading"
    }
}
