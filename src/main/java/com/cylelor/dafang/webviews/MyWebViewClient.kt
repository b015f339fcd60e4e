/*
 * Routes a WebView's navigation, favicon requests and load events: tel links open the dialer,
 * androidamap links launch an external app, and favicon requests are answered from a bundled
 * asset. onPageStarted records the URL and arms a 30-second timer. onPageFinished cancels the
 * timer and reports completion, while the error handlers cancel it and report failures whose URL
 * matches the recorded one. The shared timeOut flag is set when the timer fires with progress
 * under 80, and it silences error reports until the next page start. Hosts register callbacks
 * through the setters and call release when they are done.
 */
package com.cylelor.dafang.webviews

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.extensions.checkAndStartActivity
import com.cylelor.dafang.utils.SystemUtil
import com.cylelor.dafang.webviews.state.CbWebViewLoadFinish
import com.cylelor.dafang.webviews.state.CbWebViewRequestError
import com.cylelor.dafang.webviews.state.CbWebViewTimeOut
import java.io.BufferedInputStream

class MyWebViewClient(val view: WebView) :WebViewClient() {

    /**
     * The delay is in milliseconds: 30 * 1000 = 30000, so 30 seconds after onPageStarted.
     */
    private val timeoutTime: Long = 30*1000
    private var timeOut = false //是否已经超时

    private val webView :WebView = view
    private var loadFinishCallback:((CbWebViewLoadFinish)->Unit)? = null
    private var errorCallback:((CbWebViewRequestError)->Unit)? = null
    private var timeoutCallback:((CbWebViewTimeOut)->Unit)? = null

    private var url : String? = null
    private var mIsLoadResource = false

    /**
     * ACTION_DIAL only opens the dialer with the number filled in. It places no call, so it needs
     * no call permission.
     */
    private fun dial(tel: String) {
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse(tel))
        view.context.startActivity(intent)
    }

    override fun shouldOverrideUrlLoading(v: WebView?, url: String?): Boolean {
        if (url == null) return super.shouldOverrideUrlLoading(v, url as String?)
        val u = Uri.parse(url)
        when (u.scheme) {
            "tel" -> {
                dial(url)
                return true
            }
            "androidamap" -> {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.data = u

                // If this returns true, the link is consumed and the hosting activity is finished
                // 1500 ms later, but only when it is a BaseActivity. If it returns false, a toast
                // is shown and the URL falls through to default handling.
                if (view.context.checkAndStartActivity(intent)) {
                    //已跳转到高德，稍后关闭当前页面
                    view.postDelayed({
                        if (view.context is BaseActivity) {
                            (view.context as BaseActivity).finish()
                        }
                    }, 1500)
                    return true
                } else {
                    SystemUtil.showToast("未安装高德导航，请先安装高德导航！")
                }
            }
            else -> {}
        }

        return super.shouldOverrideUrlLoading(v, url)
    }

    /**
     * Same routing as the String overload, but it reads the scheme from the request's Uri.
     */
    override fun shouldOverrideUrlLoading(v: WebView?, request: WebResourceRequest?): Boolean {
        if (request == null) return super.shouldOverrideUrlLoading(v, request as WebResourceRequest?)
        val u = request.url

        when (u?.scheme) {
            "tel" -> {
                dial(request.url.toString())
                return true
            }
            "androidamap" -> {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.data = request.url

                if (view.context.checkAndStartActivity(intent)) {
                    //已跳转到高德，稍后关闭当前页面
                    view.postDelayed({
                        if (view.context is BaseActivity) {
                            (view.context as BaseActivity).finish()
                        }
                    }, 1500)
                    return true
                } else {
                    SystemUtil.showToast("未安装高德导航，请先安装高德导航！")
                }
            }
            else -> {}
        }

        return super.shouldOverrideUrlLoading(v, request)
    }

    //拦截favicon请求，返回本地图标
    override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
        try {
            // The URL is lowercased before matching, so "/FAVICON.ICO" or "/favicon.ico?v=2" also
            // matches anywhere in the URL.
            if(url.toLowerCase().contains("/favicon.ico")) {//拦截这个请求后，整个请求就不会被发出去了，返回自己本地的
                val icon = view.context.assets.open("square.ico")
                val bicon = BufferedInputStream(icon)
                // The asset is served with a null encoding. If the asset cannot be opened, the
                // exception is printed and default loading goes ahead.
                return WebResourceResponse("image/png", null, bicon)
            }
        }catch (e: Exception){
            e.printStackTrace()
        }

        return super.shouldInterceptRequest(view, url)
    }

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest
    ): WebResourceResponse? {
        try {
            request.url.path?.apply{
                // The path excludes the query string. Main-frame navigations to a favicon are
                // never intercepted here.
                if (!request.isForMainFrame && (endsWith("/favicon.ico"))) {
                    val icon = view.context.assets.open("square.ico")
                    val bicon = BufferedInputStream(icon)
                    return WebResourceResponse("image/png", null, bicon)
                }
            }

        }catch (e: Exception){
            e.printStackTrace()
        }

        return super.shouldInterceptRequest(view, request)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // The error handlers compare against this URL, so only failures of the page being loaded
        // are reported.
        this.url = url
        super.onPageStarted(view, url, favicon)
        timeOut = false
        // Each page start clears timeOut and arms delayRunnable. Only onPageFinished, an error
        // report or release removes it.
        view?.postDelayed(delayRunnable, timeoutTime)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        view?.removeCallbacks(delayRunnable)
        view?.post{
            // Posted so the callback runs after the current callback returns. The flag is true
            // when progress has not reached 100.
            loadFinishCallback?.invoke(CbWebViewLoadFinish(webView.progress != 100))
        }
    }

    /**
     * A later call replaces the earlier callback. Until one is set, errors are dropped silently.
     */
    fun setErrorCallback(callback:((CbWebViewRequestError) -> Unit)){
        errorCallback = callback
    }

    fun setTimeOutCallback(callback:((CbWebViewTimeOut) -> Unit)){
        timeoutCallback = callback
    }

    fun setLoadFinishCallback(callback:((CbWebViewLoadFinish) -> Unit)){
        loadFinishCallback = callback
    }

    override fun onLoadResource(view: WebView, url: String) {
        mIsLoadResource = true
        super.onLoadResource(view, url)
    }

    /**
     * Fires only if the page is still loading 30 s after start. If progress is 80 or more at that
     * point, nothing happens and timeOut stays false.
     */
    private val delayRunnable = Runnable {
        if (webView.progress < 80) {
            timeOut = true
            timeoutCallback?.invoke(CbWebViewTimeOut())
        }
    }

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String) {
        mIsLoadResource = false
        super.onReceivedError(view, errorCode, description, failingUrl)
        //已超时则不再回调错误
        if (timeOut) return
        // Subresource failures have other URLs and are ignored, which keeps the timer running.
        if (url != failingUrl) return

        // Cancelled first so that a failed load reports an error but never a timeout as well.
        view?.removeCallbacks(delayRunnable)
        errorCallback?.invoke(CbWebViewRequestError(errorCode.toString(), description))
    }


    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest,
        error: WebResourceError
    ) {
        mIsLoadResource = false
        super.onReceivedError(view, request, error)
        // Main-frame errors are passed on by the base class to the older overload, which reports them.
        if (request.isForMainFrame) return
        //已超时则不再回调错误
        if (timeOut) return
        // A subresource error is reported only if its URL equals the URL recorded in
        // onPageStarted.
        if (url != request.url.toString()) return

        view?.removeCallbacks(delayRunnable)
        errorCallback?.invoke(CbWebViewRequestError(error.errorCode.toString(), error.description.toString()))
    }

    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest,
        error: WebResourceResponse
    ) {
        mIsLoadResource = false
        super.onReceivedHttpError(view, request, error)
        //已超时则不再回调错误
        if (timeOut) return
        if (url != request.url.toString()) return

        view?.removeCallbacks(delayRunnable)
        // The HTTP status code and reason phrase stand in for the error code and description.
        errorCallback?.invoke(CbWebViewRequestError(error.statusCode.toString(), error.reasonPhrase))
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        // Cancelling stops the load over the failing TLS connection, and no callback is invoked.
        handler?.cancel()
    }

    /**
     * Removes any pending timeout so that timeoutCallback cannot fire after the host is done with
     * the view.
     */
    fun release(){
        webView.removeCallbacks(delayRunnable)
    }
}
