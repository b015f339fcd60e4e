/*
 * Passes the page's share request as a raw, unparsed string (possibly null) to shareCallback.
 */
package com.cylelor.crm.mobile.webviews

import android.webkit.JavascriptInterface

import com.cylelor.crm.mobile.webviews.capabilities.CbShowShare

class JSShareMapping: Mapping {
    override fun alias(): String {
        return "nativeShare"
    }

    var shareCallback:((CbShowShare)->Unit)? = null //展示分享窗口

    /**
     * 展示选择分享窗口
     */
    @JavascriptInterface
    fun show(json: String?) {
        // This is not posted to a WebView, so the callback runs on whatever thread the bridge call
        // arrives on.
        shareCallback?.let { it.invoke(CbShowShare(json)) }
    }
}
