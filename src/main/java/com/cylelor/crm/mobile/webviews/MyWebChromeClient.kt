/*
 * Handles geolocation prompts and JavaScript alerts for hybrid pages.
 */
package com.cylelor.crm.mobile.webviews

import android.webkit.GeolocationPermissions
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.cylelor.crm.mobile.baseutils.BaseActivity
import com.cylelor.crm.mobile.networks.RestConstants

open class MyWebChromeClient(var cb: ((RequestGeolocationPermissionsCallback) -> Unit)? = null) : WebChromeClient() {

    /**
     * 获取地理位置权限，回调只触发一次
     */
    override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
        // The origin is allowed only when RestConstants.isHost accepts it, and false means the
        // decision is not kept for later prompts.
        callback.invoke(origin, RestConstants.isHost(origin), false)
        cb?.let {
            it(RequestGeolocationPermissionsCallback())
            // Clearing cb means the host hears about only the first prompt.
            cb = null
        }
        super.onGeolocationPermissionsShowPrompt(origin, callback)
    }

    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
        if(view.context is BaseActivity) {
            (view.context as BaseActivity).showMessage("提示", message)
        }
        // Confirming the result and returning true lets the page script continue with no default
        // dialog, even when no message was shown.
        result.confirm()
        return true
    }
}
