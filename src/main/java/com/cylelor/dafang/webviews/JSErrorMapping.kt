/*
 * Relays errors reported by the page, alias nativeError, to errorCallback on the WebView's thread.
 * Nothing happens when no callback is set.
 */
package com.cylelor.dafang.webviews

import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.cylelor.dafang.webviews.state.CbWebViewRequestError

import org.json.JSONObject

class JSErrorMapping(private val webView: WebView) : Mapping {

    var errorCallback: ((CbWebViewRequestError) -> Unit)? = null

    /**
     * JSON is forwarded only when it has a non-empty "code", and "message" defaults to empty.
     * Malformed JSON is dropped. A null argument is reported as code "401" with an empty message.
     */
    @JavascriptInterface
    fun error(json: String?) {
        errorCallback?.let {
            webView.post {
                if (json != null) {
                    try {
                        val obj = JSONObject(json)
                        val code = obj.optString("code")
                        val message = obj.optString("message")
                        if (code.isNotEmpty()) {
                            it(CbWebViewRequestError(code, message))
                        }
                    } catch (e: Exception) {
                    }
                } else {
                    it(CbWebViewRequestError("401", ""))
                }
            }
        }
    }

    override fun alias(): String = "nativeError"
}
