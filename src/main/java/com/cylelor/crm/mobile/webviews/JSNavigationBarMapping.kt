/*
 * Lets page scripts drive the native navigation bar, back key, title, status bar color, back
 * navigation and three header buttons. Each bridge method turns its string argument into a
 * capability object and hands it to the matching callback the host assigns. The callback is looked
 * up when the call arrives, and then the work is posted through webView.post so that it runs on
 * the thread that owns the view. If a callback is still null at that moment, the call does
 * nothing, so the host should assign callbacks before the page starts calling.
 */
package com.cylelor.crm.mobile.webviews

import android.graphics.Color
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.cylelor.crm.mobile.webviews.capabilities.CbNavigationBar
import com.cylelor.crm.mobile.webviews.capabilities.CbNavigationExtendBtn
import com.cylelor.crm.mobile.webviews.capabilities.CbNavigationTitle
import com.cylelor.crm.mobile.webviews.capabilities.CbStatusBarColor
import com.cylelor.crm.mobile.webviews.capabilities.CbWebViewGoBack

import org.json.JSONObject

/**
 * The WebView is only used to post work, so that bridge calls reach the callbacks on the view's
 * thread.
 */
class JSNavigationBarMapping(private val webView: WebView) : Mapping {
    override fun alias(): String {
        return "nativeNavigationBar"
    }

    /**
     * Each of these is null until the host assigns it, and while it is null the matching bridge
     * method ignores the call.
     */
    var showNavigationBarCallback:((CbNavigationBar)->Unit)? = null //展示/隐藏导航条
    var showBackCallback:((CbNavigationBar)->Unit)? = null  //展示/隐藏返回键
    var titleCallback:((CbNavigationTitle)->Unit)? = null   //设置标题文字
    var statusBarColorCallback:((CbStatusBarColor)->Unit)? = null   //设置状态栏颜色
    var setGoBackCallback: ((CbWebViewGoBack) -> Unit)? = null  //hybrid页面可以返回上页

    /**
     * 导航头左侧、中间、右侧按钮
     */
    var enableStartCallback: ((CbNavigationExtendBtn) -> Unit)? = null
    var enableMiddleCallback: ((CbNavigationExtendBtn) -> Unit)? = null
    var enableEndCallback: ((CbNavigationExtendBtn) -> Unit)? = null

    /**
     * 展示/隐藏导航条
     */
    @JavascriptInterface
    fun show(visible: String) {
        showNavigationBarCallback?.let {
            webView.post {
                // Only the exact strings "true" and "false" act, so values such as "TRUE" or "1"
                // are ignored.
                if (visible == "true") it.invoke(CbNavigationBar(true))
                else if (visible == "false") it.invoke(CbNavigationBar(false))
            }
        }
    }

    /**
     * 展示/隐藏返回键
     */
    @JavascriptInterface
    fun back(visible: String) {
        showBackCallback?.let {
            webView.post {
                if (visible == "true") it.invoke(CbNavigationBar(true))
                else if (visible == "false") it.invoke(CbNavigationBar(false))
            }
        }
    }

    /**
     * 设置导航条标题
     */
    @JavascriptInterface
    fun setTitle(key: String?) {
        titleCallback?.let {
            webView.post {
                // A null title from the page is passed on as an empty string, so the title is
                // cleared rather than left as it was.
                key?.let { s ->
                    it.invoke(CbNavigationTitle(s))
                } ?: it.invoke(CbNavigationTitle(""))
            }
        }
    }

    /**
     * 设置状态栏颜色
     */
    @JavascriptInterface
    fun setColor(color: String) {
        statusBarColorCallback?.let {
            webView.post {
                try {
                    // The page sends six hex digits without '#', and FF is prepended as opaque
                    // alpha, so "3366CC" becomes "#FF3366CC". Input with '#' or with eight digits
                    // fails to parse, and the exception is caught so no color is applied.
                    it.invoke(CbStatusBarColor(Color.parseColor("#FF${color}")))
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * 设置是否可以返回上一页
     */
    @JavascriptInterface
    fun setCanGoBack(enable:String?) {
        setGoBackCallback?.let {
            webView.post {
                // A null argument, or any value other than "true" or "false", leaves the back
                // setting unchanged.
                enable?.let { b ->
                    if (b == "true") it.invoke(CbWebViewGoBack(true))
                    else if (b == "false") it.invoke(CbWebViewGoBack(false))
                }
            }
        }
    }

    /**
     * 设置导航头左侧按钮
     */
    @JavascriptInterface
    fun setStartMenu(json: String?) {
        enableStartCallback?.let {
            webView.post {
                json?.let { s ->
                    try {
                        // Missing string keys come back from optString as empty strings, while
                        // params stays null unless it is a JSON object, which is passed on
                        // re-serialized. Text that is not valid JSON throws, and the button is
                        // left as it was.
                        JSONObject(s).let { jsonObj ->
                            val visible = jsonObj.optString("visible")
                            val module = jsonObj.optString("module")
                            val url = jsonObj.optString("url")
                            val params = jsonObj.optJSONObject("params")?.toString()
                            val icon = jsonObj.optString("icon")
                            it.invoke(CbNavigationExtendBtn(visible, module, url, params, icon))
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    /**
     * 设置导航头中间按钮
     */
    @JavascriptInterface
    fun setMiddleMenu(json: String?) {
        enableMiddleCallback?.let {
            webView.post {
                json?.let { s ->
                    try {
                        // Same parsing as the left button, sent to the middle-button callback.
                        JSONObject(s).let { jsonObj ->
                            val visible = jsonObj.optString("visible")
                            val module = jsonObj.optString("module")
                            val url = jsonObj.optString("url")
                            val params = jsonObj.optJSONObject("params")?.toString()
                            val icon = jsonObj.optString("icon")
                            it.invoke(CbNavigationExtendBtn(visible, module, url, params, icon))
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }

    /**
     * 设置导航头右侧按钮
     */
    @JavascriptInterface
    fun setEndMenu(json: String?) {
        enableEndCallback?.let {
            webView.post {
                json?.let { s ->
                    try {
                        // Same parsing as the left button, sent to the right-button callback.
                        JSONObject(s).let { jsonObj ->
                            val visible = jsonObj.optString("visible")
                            val module = jsonObj.optString("module")
                            val url = jsonObj.optString("url")
                            val params = jsonObj.optJSONObject("params")?.toString()
                            val icon = jsonObj.optString("icon")
                            it.invoke(CbNavigationExtendBtn(visible, module, url, params, icon))
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }
}
