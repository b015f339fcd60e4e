/*
 * Lets page JavaScript report errors as JSON through the nativeError alias, turning them into a
 * CbWebViewRequestError for errorCallback on the WebView's thread.
 */
package com.cylelor.crm.mobile.webviews

import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.cylelor.crm.mobile.webviews.state.CbWebViewRequestError
import org.json.JSONObject

class JSErrorMapping(private val webView: WebView) : Mapping {
    override fun alias(): String = "nativeError"

    var errorCallback: ((error: CbWebViewRequestError) -> Unit)? = null

    @Suppress("unused")
    @JavascriptInterface
    fun error(json: String?) {
        // Reading the callback once into a local value keeps the null check valid even if
        // errorCallback changes later.
        val callback = errorCallback
        if (callback != null) {
            // JavascriptInterface calls arrive off the UI thread, so the callback is posted to the
            // WebView.
            webView.post {
                if (json != null) {
                    try {
                        val jsonObj = JSONObject(json)
                        val code = jsonObj.optString("code", "")
                        val message = jsonObj.optString("message")
                        // A missing or empty code drops the report, so {"message":"x"} reaches no
                        // callback.
                        if (code.isNotEmpty()) {
                            callback(CbWebViewRequestError(code, message))
                        }
                    } catch (_: Exception) {
                        // malformed error payloads are ignored
                    }
                } else {
                    // A null payload is still reported, with code "401" and an empty message.
                    callback(CbWebViewRequestError("401", ""))
                }
            }
        }
    }
}
