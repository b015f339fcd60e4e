/*
 * Grants geolocation to a page only when RestConstants.isHost accepts its origin, and shows
 * JavaScript alerts as a BaseActivity message rather than the WebView's own dialog.
 */
package com.cylelor.dafang.webviews

import android.webkit.GeolocationPermissions
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.networks.RestConstants

open class MyWebChromeClient(
    var cb: ((RequestGeolocationPermissionsCallback) -> Unit)?=null
) : WebChromeClient() {

    override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
        // The false retain flag keeps the decision from being remembered, so later requests prompt
        // again.
        callback.invoke(origin, RestConstants.isHost(origin), false)
        // the callback is notified only once, then dropped
        cb?.let {
            it.invoke(RequestGeolocationPermissionsCallback())
            cb = null
        }
        super.onGeolocationPermissionsShowPrompt(origin, callback)
    }

    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
        if (view.context is BaseActivity) {
            val activity = view.context as BaseActivity
            activity.showMessage("提示", message)
        }
        // Confirming lets the page's alert() return, even when no message was shown; returning
        // true marks the alert as handled here.
        result.confirm()
        return true
    }
}
