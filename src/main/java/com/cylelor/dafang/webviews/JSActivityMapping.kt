/*
 * Exposes start and finish to page JavaScript under the alias nativeActivity. JavaScript bridge
 * methods run off the main thread, so both methods post to the WebView's thread before invoking
 * the host's callback. With no callback set, they do nothing.
 */
package com.cylelor.dafang.webviews

import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.cylelor.dafang.networks.SupportScheme
import com.cylelor.dafang.webviews.capabilities.CbFinishActivity
import com.cylelor.dafang.webviews.capabilities.CbStartActivity

import org.json.JSONObject

class JSActivityMapping(private val webView: WebView) : Mapping {

    var startCallback: ((CbStartActivity) -> Unit)? = null
    var finishCallback: ((CbFinishActivity) -> Unit)? = null

    /**
     * Expects JSON with "url" and an optional "params" object, which is passed on as a JSON
     * string. Only URLs whose lowercased scheme matches one of the four SupportScheme values reach
     * the callback, and the URL is passed unchanged. A null argument, malformed JSON, a missing
     * scheme or any other scheme is dropped silently.
     */
    @JavascriptInterface
    fun start(json: String?) {
        startCallback?.let { callback ->
            webView.post {
                json?.let {
                    try {
                        val obj = JSONObject(it)
                        val url = obj.optString("url")
                        var optional: String? = null
                        obj.optJSONObject("params")?.let {
                            optional = it.toString()
                        }

                        val uri = Uri.parse(url)
                        uri.scheme?.let { scheme ->
                            if (scheme.lowercase() == SupportScheme.HTTP.text() ||
                                scheme.lowercase() == SupportScheme.HTTPS.text() ||
                                scheme.lowercase() == SupportScheme.DAFANG.text() ||
                                scheme.lowercase() == SupportScheme.XIAOC.text()
                            ) {
                                callback(CbStartActivity(url, optional))
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    @JavascriptInterface
    fun finish() {
        finishCallback?.let {
            webView.post {
                it(CbFinishActivity())
            }
        }
    }

    override fun alias(): String = "nativeActivity"
}
