/*
 * Bridges page script calls for the native navigation bar to Kotlin callbacks. Each exposed method
 * reads its callback field when the call arrives, posts the work onto the WebView's UI thread,
 * then turns the string argument into a typed Cb event. Arguments that don't fit the expected
 * form, such as unknown flags, bad colours or malformed JSON, are dropped without any report back
 * to the page. A method whose callback is null at call time does nothing.
 */
package com.cylelor.dafang.webviews

import android.graphics.Color
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.cylelor.dafang.webviews.capabilities.CbNavigationBar
import com.cylelor.dafang.webviews.capabilities.CbNavigationExtendBtn
import com.cylelor.dafang.webviews.capabilities.CbNavigationTitle
import com.cylelor.dafang.webviews.capabilities.CbStatusBarColor
import com.cylelor.dafang.webviews.capabilities.CbWebViewGoBack
import org.json.JSONObject

class JSNavigationBarMapping(private val webView: WebView) : Mapping {
    var showNavigationBarCallback: ((CbNavigationBar) -> Unit)? = null

    /**
     * Gets the same CbNavigationBar type as show, so the event alone doesn't say which control it
     * targets; only the field it was assigned to does.
     */
    var showBackCallback: ((CbNavigationBar) -> Unit)? = null

    var titleCallback: ((CbNavigationTitle) -> Unit)? = null

    var statusBarColorCallback: ((CbStatusBarColor) -> Unit)? = null

    var setGoBackCallback: ((CbWebViewGoBack) -> Unit)? = null

    /**
     * The start, middle and end menu callbacks are fed by three methods with identical JSON
     * parsing, differing only in which field they invoke.
     */
    var enableStartCallback: ((CbNavigationExtendBtn) -> Unit)? = null

    var enableMiddleCallback: ((CbNavigationExtendBtn) -> Unit)? = null

    var enableEndCallback: ((CbNavigationExtendBtn) -> Unit)? = null

    @JavascriptInterface
    fun show(visible: String) {
        showNavigationBarCallback?.let { callback ->
            webView.post {
                when (visible) {
                    "true" -> callback.invoke(CbNavigationBar(true))
                    "false" -> callback.invoke(CbNavigationBar(false))
                }
            }
        }
    }

    @JavascriptInterface
    fun back(visible: String) {
        showBackCallback?.let { callback ->
            webView.post {
                when (visible) {
                    "true" -> callback.invoke(CbNavigationBar(true))
                    "false" -> callback.invoke(CbNavigationBar(false))
                }
            }
        }
    }

    @JavascriptInterface
    fun setTitle(key: String?) {
        titleCallback?.let { callback ->
            webView.post {
                when {
                    // A null title becomes an empty string, so the callback is never given null.
                    key != null -> callback.invoke(CbNavigationTitle(key))
                    else -> callback.invoke(CbNavigationTitle(""))
                }
            }
        }
    }

    @JavascriptInterface
    fun setColor(color: String) {
        statusBarColorCallback?.let { callback ->
            webView.post {
                try {
                    // Prefixes full alpha to a six-digit hex value, e.g. "1E88E5" becomes
                    // "#FF1E88E5", an opaque colour; input that already has a # or an alpha byte,
                    // or isn't hex, makes parseColor throw and the call is ignored.
                    val cl = Color.parseColor("#FF$color")
                    callback.invoke(CbStatusBarColor(cl))
                } catch (_: Exception) {}
            }
        }
    }

    @JavascriptInterface
    fun setCanGoBack(enable: String?) {
        setGoBackCallback?.let { callback ->
            webView.post {
                // As with show and back, only the exact strings "true" and "false" reach the
                // callback.
                when (enable) {
                    "true" -> callback.invoke(CbWebViewGoBack(true))
                    "false" -> callback.invoke(CbWebViewGoBack(false))
                }
            }
        }
    }

    @JavascriptInterface
    fun setStartMenu(json: String?) {
        enableStartCallback?.let { callback ->
            webView.post {
                json?.let {
                    try {
                        // Invalid JSON makes this constructor throw into the empty catch, so the
                        // menu is left unchanged; a missing key yields "" from optString, and a
                        // non-string value such as a boolean is passed as its text, e.g. "true".
                        val jo = JSONObject(json)
                        val visible = jo.optString("visible")
                        val module = jo.optString("module")
                        val url = jo.optString("url")
                        // Passed on as JSON text only when params is an object; an array, a string
                        // or an absent key gives null.
                        val params: String? =
                            jo.optJSONObject("params")?.toString()
                        val icon = jo.optString("icon")
                        callback.invoke(CbNavigationExtendBtn(visible, module, url, params, icon))
                    } catch (_: Exception) {}
                }
            }
        }
    }

    @JavascriptInterface
    fun setMiddleMenu(json: String?) {
        enableMiddleCallback?.let { callback ->
            webView.post {
                json?.let {
                    try {
                        val jo = JSONObject(json)
                        val visible = jo.optString("visible")
                        val module = jo.optString("module")
                        val url = jo.optString("url")
                        val params: String? =
                            jo.optJSONObject("params")?.toString()
                        val icon = jo.optString("icon")
                        callback.invoke(CbNavigationExtendBtn(visible, module, url, params, icon))
                    } catch (_: Exception) {}
                }
            }
        }
    }

    @JavascriptInterface
    fun setEndMenu(json: String?) {
        enableEndCallback?.let { callback ->
            webView.post {
                json?.let {
                    try {
                        val jo = JSONObject(json)
                        val visible = jo.optString("visible")
                        val module = jo.optString("module")
                        val url = jo.optString("url")
                        val params: String? =
                            jo.optJSONObject("params")?.toString()
                        val icon = jo.optString("icon")
                        callback.invoke(CbNavigationExtendBtn(visible, module, url, params, icon))
                    } catch (_: Exception) {}
                }
            }
        }
    }

    override fun alias(): String {
        return "nativeNavigationBar"
    }
}
