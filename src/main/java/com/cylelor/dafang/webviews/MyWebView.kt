/*
 * Sets up a WebView for the app's pages and connects page JavaScript to native code. The
 * constructor applies settings, installs MyWebViewClient, builds one mapping object per bridge
 * area, removes three built-in interface names and then registers every mapping under its own
 * alias. Each register method stores a host callback in its mapping and records the function name
 * in checkNativeFunction, so a page can ask which native functions exist; storage and analyze
 * functions are recorded during construction because they need no callback. setPermissionCallback
 * installs the chrome client for fullscreen video and file picking, and loadUrl routes each URL by
 * scheme, adding token and idfv headers for the app's own host.
 */
package com.cylelor.dafang.webviews

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.cylelor.crm.mobile.R
import com.cylelor.dafang.features.WebViewActivity
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.SupportScheme
import com.cylelor.dafang.persistent.MyPreference
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.SystemUtil
import com.cylelor.dafang.utils.ToastUtil
import com.cylelor.dafang.webviews.capabilities.CbFinishActivity
import com.cylelor.dafang.webviews.capabilities.CbNavigationBar
import com.cylelor.dafang.webviews.capabilities.CbNavigationExtendBtn
import com.cylelor.dafang.webviews.capabilities.CbNavigationTitle
import com.cylelor.dafang.webviews.capabilities.CbSaveCalendar
import com.cylelor.dafang.webviews.capabilities.CbSaveImageToLocal
import com.cylelor.dafang.webviews.capabilities.CbSaveURLToLocal
import com.cylelor.dafang.webviews.capabilities.CbShowLoading
import com.cylelor.dafang.webviews.capabilities.CbShowShare
import com.cylelor.dafang.webviews.capabilities.CbStartActivity
import com.cylelor.dafang.webviews.capabilities.CbStatusBarColor
import com.cylelor.dafang.webviews.capabilities.CbWebViewGoBack
import com.cylelor.dafang.webviews.state.CbWebViewLoadFinish
import com.cylelor.dafang.webviews.state.CbWebViewRequestError
import com.cylelor.dafang.webviews.state.CbWebViewTimeOut

import java.util.Locale

@SuppressLint("SetJavaScriptEnabled")
class MyWebView : WebView {
    /**
     * Holds the pending file chooser callback between onShowFileChooser and the moment a result is
     * delivered; a new request first answers any older one with null so a page never waits on an
     * abandoned callback.
     */
    var uploadMessage: ValueCallback<Array<Uri>>? = null
    private val myClient: MyWebViewClient

    /**
     * Each mapping is exposed to page scripts under the name returned by its alias().
     */
    private val nativeStorage: JSStorageMapping
    private val navigationBar: JSNavigationBarMapping
    private val activityFunction: JSActivityMapping
    private val loading: JSLoadingMapping
    private val error: JSErrorMapping
    private val fileSave: JSFileSaveMapping
    private val imageSave: JSImageSaveMapping
    private val analyze: JSAnalyzeMapping
    private val calendar: JSCalendarMapping
    private val checkNativeFunction: JSCheckNativeFunctionMapping
    private val share: JSShareMapping

    /**
     * Fullscreen state: mCustomView is non-null only while a page's custom view is attached to
     * mFrameLayout, and mTitleView is hidden for that time.
     */
    private var mCustomView: View? = null
    private var mCustomViewCallback: WebChromeClient.CustomViewCallback? = null
    private var mFrameLayout: FrameLayout? = null
    private var mTitleView: View? = null


    constructor(context: Context) : this(context, null)

    /**
     * Looks up the platform's webViewStyle attribute id so inflated instances get the default
     * WebView style.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(
        context,
        attrs,
        Resources.getSystem().getIdentifier("webViewStyle", "attr", "android")
    )
    @Suppress("DEPRECATION")
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {


        setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white))

        // 打开数据库本地缓存 io
        @Suppress("DEPRECATION")
        settings.databaseEnabled = true
        // 打开地理定位
        // HTML5的地理位置服务，设置为true，启用地理定位
        @Suppress("DEPRECATION")
        settings.setGeolocationEnabled(true)
        // UA拼接
        settings.userAgentString += " dafang/android"
        // 支持自适应
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        // Together with useWideViewPort, the page is laid out at its declared viewport width and
        // then zoomed out to fit the screen.
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true

        //支持javascript
        settings.javaScriptEnabled = true
        // 不使用缓存
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        // js自动打开窗口
        settings.javaScriptCanOpenWindowsAutomatically = true

        //设置适应HTML5的一些方法 本地存储
        settings.domStorageEnabled = true
        // (the WebView app cache, setAppCachePath/setAppCacheEnabled, is gone from API 33)

        // 禁止访问文件
        settings.allowFileAccess = false

        // 禁止加载主动混合内容（脚本等），图片和媒体仍可加载
        if (Build.VERSION.SDK_INT > 21) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        //屏幕缩放
        // 设置初始缩放率,百分比
        setInitialScale(2)

        // The client and every mapping are vals, so they must all be assigned here before the
        // interfaces are registered below.
        myClient = MyWebViewClient(this)
        setWebViewClient(myClient)

        nativeStorage = JSStorageMapping()
        navigationBar = JSNavigationBarMapping(this)

        activityFunction = JSActivityMapping(this)
        loading = JSLoadingMapping(this)
        error = JSErrorMapping(this)
        fileSave = JSFileSaveMapping()
        imageSave = JSImageSaveMapping()
        analyze = JSAnalyzeMapping(getContext())
        calendar = JSCalendarMapping()
        checkNativeFunction = JSCheckNativeFunctionMapping()
        share = JSShareMapping()

        // Removing comes first, so the later registrations cannot be undone by these removals.
        removeInterface()
        registerInterface()


    }

    /**
     * Must be called before fullscreen video or file upload can work. frameLayout is expected to
     * contain the WebView with id ex_webview and to host the custom view, and its context must be
     * an Activity because of the orientation casts below.
     */
    fun setPermissionCallback(frameLayout: FrameLayout, title: View, cb: (RequestGeolocationPermissionsCallback) -> Unit) {
        mFrameLayout = frameLayout
        mTitleView = title
        setWebChromeClient(object :MyWebChromeClient(cb) {
            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                super.onShowCustomView(view, callback)
                // A second custom view while one is showing is rejected at once through its
                // callback, and the page and title are made visible again. Otherwise the view is
                // added, the page and title are hidden, and the screen turns landscape.
                if (mCustomView != null) {
                    callback?.onCustomViewHidden()
                    mFrameLayout?.findViewById<MyWebView>(R.id.ex_webview)?.visibility = View.VISIBLE
                    mTitleView?.visibility = View.VISIBLE
                } else {
                    mCustomView = view
                    mFrameLayout?.addView(view)
                    mCustomViewCallback = callback
                    mTitleView?.visibility = View.GONE
                    mFrameLayout?.findViewById<MyWebView>(R.id.ex_webview)?.visibility = View.GONE
                    (mFrameLayout?.context as Activity).requestedOrientation = SCREEN_ORIENTATION_LANDSCAPE
                }

            }
            // The page and title are restored before the null check, so a hide request without a
            // shown view still leaves the normal layout visible.
            override fun onHideCustomView() {
                mTitleView?.visibility = View.VISIBLE
                mFrameLayout?.findViewById<MyWebView>(R.id.ex_webview)?.visibility = View.VISIBLE
                if (mCustomView == null) return

                mCustomView?.visibility = View.GONE
                mFrameLayout?.removeView(mCustomView)
                // The page is told the view is gone before the field is cleared, which lets the
                // next onShowCustomView take the add branch.
                mCustomViewCallback?.onCustomViewHidden()

                mCustomView = null

                (mFrameLayout?.context as Activity).requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
                super.onHideCustomView()
            }
            // Stores the page's callback and opens a chooser for any openable file type with
            // request code 0. It returns false only when no activity can handle the intent, after
            // dropping the stored callback and showing a toast.
            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
                if (uploadMessage != null) {
                    uploadMessage?.onReceiveValue(null)
                    uploadMessage = null
                }
                uploadMessage = filePathCallback
                var intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.setType("*/*")
                try {
                    if (context is WebViewActivity) {
                        (context as WebViewActivity).startActivityForResult(
                            intent,
                            0
                        )
                    }
                } catch (ex: ActivityNotFoundException) {
                    uploadMessage = null
                    ToastUtil.showShort("Cannot Open File Chooser")
                    return false
                }
                return true
            }
        })
    }

    /**
     * checkNativeFunction is registered first; the storage and analyze helpers also record their
     * function names, since those mappings need no host callback.
     */
    private fun registerInterface() {
        checkNativeFunction.let {
            addJavascriptInterface(it, it.alias())
        }

        registerNativeStorage()
        registerAnalyze()

        error.let {
            addJavascriptInterface(it, it.alias())
        }
        fileSave.let {
            addJavascriptInterface(it, it.alias())
        }
        imageSave.let {
            addJavascriptInterface(it, it.alias())
        }
        loading.let {
            addJavascriptInterface(it, it.alias())
        }
        activityFunction.let {
            addJavascriptInterface(it, it.alias())
        }
        navigationBar.let {
            addJavascriptInterface(it, it.alias())
        }
        share.let {
            addJavascriptInterface(it, it.alias())
        }
        calendar.let {
            addJavascriptInterface(it, it.alias())
        }
    }

    private fun registerNativeStorage() {

        nativeStorage.let {
            addJavascriptInterface(it, it.alias())
        }
        // get, set and remove are advertised as soon as the view exists.
        checkNativeFunction.addFunction(nativeStorage.alias(), "get")
        checkNativeFunction.addFunction(nativeStorage.alias(), "set")
        checkNativeFunction.addFunction(nativeStorage.alias(), "remove")
    }

    private fun registerAnalyze() {

        analyze.let {
            addJavascriptInterface(it, it.alias())
        }
        checkNativeFunction.addFunction(analyze.alias(), "analyze")
    }


    /**
     * Removes three interface names that the platform WebView may have injected, so pages see only
     * the mappings registered below.
     */
    private fun removeInterface() {
        removeJavascriptInterface("searchBoxJavaBridge_")
        removeJavascriptInterface("accessibility")
        removeJavascriptInterface("accessibilityTraversal")
    }




    /**
     * Load-finish and timeout events come only from the client, so no function name is recorded
     * for them.
     */
    fun setLoadFinishCallback(callback: CbWebViewLoadFinish.() -> Unit) {
        myClient.setLoadFinishCallback(callback)
    }

    fun registerTimeoutCallback(callback: CbWebViewTimeOut.() -> Unit) {
        myClient.setTimeOutCallback(callback)
    }

    /**
     * The same callback serves network errors caught by the client and errors a page reports
     * through the error mapping; only the latter is recorded as the callable "error".
     */
    fun registerErrorCallback(callback: CbWebViewRequestError.() -> Unit) {
        myClient.setErrorCallback(callback)
        error.errorCallback = callback
        checkNativeFunction.addFunction(error.alias(), "error")
    }

    /**
     * Every register method follows one pattern: store the callback in its mapping, then record
     * the function name. A second call replaces the stored callback.
     */
    fun registerShareCallback(callback: CbShowShare.() -> Unit) {
        share.shareCallback = callback
        checkNativeFunction.addFunction(share.alias(), "show")
    }

    fun registerSaveURLToLocalCallback(callback: CbSaveURLToLocal.() -> Unit) {
        fileSave.saveCallback = callback
        checkNativeFunction.addFunction(fileSave.alias(), "save")
    }

    fun registerSaveImageToLocalCallback(callback: CbSaveImageToLocal.() -> Unit) {
        imageSave.saveCallback = callback
        checkNativeFunction.addFunction(imageSave.alias(), "save")
    }

    fun registerLoadingCallback(callback: CbShowLoading.() -> Unit) {
        loading.loadingCallback = callback
        checkNativeFunction.addFunction(loading.alias(), "showLoading")
    }

    /**
     * Start and finish share one mapping and alias but are recorded as separate functions, so a
     * page can find one available without the other.
     */
    fun registerStartActivityCallback(callback: CbStartActivity.() -> Unit) {
        activityFunction.startCallback = callback
        checkNativeFunction.addFunction(activityFunction.alias(), "start")
    }

    fun registerFinishActivityCallback(callback: CbFinishActivity.() -> Unit) {
        activityFunction.finishCallback = callback
        checkNativeFunction.addFunction(activityFunction.alias(), "finish")
    }

    /**
     * The navigation bar methods below all write to the same mapping under one alias, each with
     * its own function name.
     */
    fun registerShowNavigationBarCallback(callback: CbNavigationBar.() -> Unit) {
        navigationBar.showNavigationBarCallback = callback
        checkNativeFunction.addFunction(navigationBar.alias(), "show")
    }

    fun registerShowNavigationBackCallback(callback: CbNavigationBar.() -> Unit) {
        navigationBar.showBackCallback = callback
        checkNativeFunction.addFunction(navigationBar.alias(), "back")
    }

    fun registerSetNavigationTitleCallback(callback: CbNavigationTitle.() -> Unit) {
        navigationBar.titleCallback = callback
        checkNativeFunction.addFunction(navigationBar.alias(), "setTitle")
    }

    fun registerSetStatusBarColorCallback(callback: CbStatusBarColor.() -> Unit) {
        navigationBar.statusBarColorCallback = callback
        checkNativeFunction.addFunction(navigationBar.alias(), "setColor")
    }

    /**
     * setCanGoBack lets a page hand its back behaviour to the host through the stored callback.
     */
    fun registerSetWebViewGoBackCallback(callback: CbWebViewGoBack.() -> Unit) {
        navigationBar.setGoBackCallback = callback
        checkNativeFunction.addFunction(navigationBar.alias(), "setCanGoBack")
    }

    /**
     * The start, middle and end menu methods each take a CbNavigationExtendBtn callback, one for
     * each button slot.
     */
    fun registerEnableStartCallback(callback: CbNavigationExtendBtn.() -> Unit) {
        navigationBar.enableStartCallback = callback
        checkNativeFunction.addFunction(navigationBar.alias(), "setStartMenu")
    }

    fun registerEnableMiddleCallback(callback: CbNavigationExtendBtn.() -> Unit) {
        navigationBar.enableMiddleCallback = callback
        checkNativeFunction.addFunction(navigationBar.alias(), "setMiddleMenu")
    }

    fun registerEnableEndCallback(callback: CbNavigationExtendBtn.() -> Unit) {
        navigationBar.enableEndCallback = callback

        checkNativeFunction.addFunction(navigationBar.alias(), "setEndMenu")
    }

    /**
     * Advertised as "setCalendar" under the calendar mapping's alias.
     */
    fun registerCalendarCallback(callback: CbSaveCalendar.() -> Unit) {
        calendar.calendarCallback = callback
        checkNativeFunction.addFunction(calendar.alias(), "setCalendar")
    }


    override fun loadUrl(url: String?) {
        url ?: return
        val uri = Uri.parse(url)
        when (uri.scheme?.toLowerCase(Locale.CHINESE) ?: return) {
            SupportScheme.HTTP.text(),
            SupportScheme.HTTPS.text() -> {
                val header = mutableMapOf<String, String>()
                // Only URLs that RestConstants accepts as the app's host get headers: token only
                // when a stored user exists, idfv always. Other hosts load with an empty header
                // map.
                if (RestConstants.isHost(url)) {
                    MyPreference.getUser()?.let {
                        header["token"] = it.token
                    }
                    header["idfv"] = SystemUtil.idfv()
                }
                // Loads the parsed Uri's string form, not the raw input.
                super.loadUrl(uri.toString(), header)
            }
            // App schemes are never loaded in the view; RouterUtil handles them with this view's
            // context.
            SupportScheme.DAFANG.text(), SupportScheme.XIAOC.text() -> {
                RouterUtil.go(url, context)
            }
            "javascript" -> {
                super.loadUrl(url)
            }
            else -> {
                SystemUtil.showToast("scheme not support!")
            }
        }
    }

    /**
     * The platform WebView is destroyed first, then the client releases its own resources and the
     * child views are detached.
     */
    override fun destroy() {
        super.destroy()
        myClient.release()
        removeAllViews()
        detachAllViewsFromParent()
    }
}
