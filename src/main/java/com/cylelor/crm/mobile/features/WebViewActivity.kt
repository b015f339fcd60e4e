/*
 * Hosts one web page under a native navigation bar and lets the page drive that bar and several
 * device features through callbacks registered on ex_webview. onCreate styles the bar and
 * watermark from intent extras, registers every callback, and only then loads DIRECT_URL. Page
 * events can route to other screens, retitle or recolor the bar, fill three nav slots through
 * echoNav, save images to the media folder, open the share dialog, or request calendar changes. A
 * calendar request is stored in calendarInfo and carried out by onPermissionGranted once access is
 * granted. Lifecycle methods call page JavaScript functions, and the back key and nav_back share
 * one rule gated by canGoBack.
 */
package com.cylelor.crm.mobile.features

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.media.MediaScannerConnection
import android.os.Bundle
import android.util.Base64
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.baseutils.BaseActivity
import com.cylelor.crm.mobile.extensions.drawable
import com.cylelor.crm.mobile.extensions.getHeightPixels
import com.cylelor.crm.mobile.extensions.getWidthPixels
import com.cylelor.crm.mobile.extensions.string
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.networks.SupportScheme
import com.cylelor.crm.mobile.networks.models.Batch
import com.cylelor.crm.mobile.networks.models.CalendarInfo
import com.cylelor.crm.mobile.networks.models.ShareInfo
import com.cylelor.crm.mobile.persistent.SavedUser
import com.cylelor.crm.mobile.utils.ColorUtil
import com.cylelor.crm.mobile.utils.DigestUtil
import com.cylelor.crm.mobile.utils.MarkUtil
import com.cylelor.crm.mobile.utils.PhoneUtil
import com.cylelor.crm.mobile.utils.RouterUtil
import com.cylelor.crm.mobile.utils.SystemUtil
import com.cylelor.crm.mobile.utils.analysis.AnalyzeScene
import com.cylelor.crm.mobile.utils.analysis.AnalyzeUtils
import com.cylelor.crm.mobile.widget.ShareDialog
import com.cylelor.crm.mobile.MyApp
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.calnonex.slothrestme.SlothGson
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import kotlinx.android.synthetic.main.activity_webview.*

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import okio.BufferedSink
import okio.Okio

/**
 * The AnalyzeScene path labels this screen for the analysis utilities. Per-screen state such as
 * canGoBack and calendarInfo lives only as long as this activity instance.
 */
@AnalyzeScene("/features/activity/webview")
class WebViewActivity : BaseActivity() {

    /**
     * Intent extra keys read in onCreate. Each flag extra is compared with "1", and any other
     * value hides its element. A missing flag leaves the layout default, except SHOW_MARK, whose
     * absence hides the watermark.
     */
    companion object {
        const val TITLE = "navigation_title"
        const val STATUS_BAR_COLOR = "status_bar_color"
        const val SHOW_NAVIGATOR = "show_navigation"
        const val SHOW_BACK = "show_back"
        const val SHOW_MARK = "waterMark"
        const val DIRECT_URL = "direct_url"

        /**
         * Module names the page sends for a nav slot. echoNav matches them exactly, and any other
         * value hides the slot.
         */
        const val MODULE_KHSH_SELECT_LIGHT = "khsh_select_light"
        const val MODULE_CUSTOM = "custom"
        const val MODULE_KHSH_SELECT = "khsh_select"
        const val MODULE_ADD = "add"
        const val MODULE_SEARCH = "search"
        const val MODULE_SHARE = "share"
        const val MODULE_LC = "lc"

        /**
         * The calendar code tells onPermissionGranted to run the stored calendar action rather
         * than reload. REQUEST_SELECT_FILE is the request code matched in onActivityResult.
         */
        const val PERMISSION_TYPE_CALENDER = 10001
        const val REQUEST_SELECT_FILE = 0
    }

    private var params: String? = null
    /**
     * When false, back closes the screen even if the web history could go back. The page sets it
     * through the go-back callback.
     */
    private var canGoBack = true
    private var webViewHeight = 0

    @SuppressLint("RestrictedApi", "WrongConstant")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The keyboard starts hidden, and the window resizes when it opens so focused web inputs
        // stay above it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        setContentView(R.layout.activity_webview)
        params = intent.getStringExtra("activity_params")
        // Same rule as onKeyDown: finish when going back is disabled or there is no history,
        // otherwise step back one page.
        nav_back.setOnClickListener {
            if (!canGoBack || !ex_webview.canGoBack()) {
                finish()
            } else {
                ex_webview.goBack()
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        // The indicator stays up until the load-finish or loading callback hides it.
        showLoading(true)
        var navTitle = intent.getStringExtra(TITLE)
        if (navTitle != null) {
            nav_title.text = navTitle
        }
        // The extra holds hex digits without '#'. The "#FF" prefix forces full opacity, so
        // "336699" becomes "#FF336699". An unparsable value throws, the exception is ignored, and
        // the default colors stay.
        var mColor = intent.getStringExtra(STATUS_BAR_COLOR)
        if (mColor != null) {
            try {
                val color = Color.parseColor("#FF$mColor")
                setStatusBarLightMode(color)
                nav.setBackgroundColor(color)
            } catch (e: Exception) {

            }

        }
        // mColor is reused as a holder for each flag extra in turn, not only for colors.
        mColor = intent.getStringExtra(SHOW_NAVIGATOR)
        if (mColor != null) {
            if (mColor == "1") {
                nav.visibility = View.VISIBLE
            } else {
                nav.visibility = View.GONE
            }
        }
        mColor = intent.getStringExtra(SHOW_BACK)
        if (mColor != null) {
            if (mColor == "1") {
                nav_back.visibility = View.VISIBLE
            } else {
                nav_back.visibility = View.GONE
            }
        }
        // The watermark shows only when the flag is "1" and a saved user with info exists. Its
        // tile is drawn from the account text, sized to the screen width and half the screen
        // height.
        mColor = intent.getStringExtra(SHOW_MARK)
        if (mColor != null) {
            if (mColor == "1") {
                fl_web_mark.visibility = View.VISIBLE
                val info = SavedUser.get()?.info
                if (info != null) {
                    fl_web_mark.background = MarkUtil.getMarkTextBitmapDrawable(
                        this,
                        info.account,
                        this.getWidthPixels(),
                        this.getHeightPixels() / 2
                    )
                } else {
                    // 无登录用户时不显示水印
                    fl_web_mark.visibility = View.GONE
                }
            } else {
                fl_web_mark.visibility = View.GONE
            }
        } else {
            fl_web_mark.visibility = View.GONE
        }
        // Returning false means this listener never consumes a touch on the overlay.
        fl_web_mark.setOnTouchListener { _, _ ->
            false
        }
        // The callbacks below are receiver lambdas: a plain `this` is the event object sent by the
        // web view, so the activity has to be named this@WebViewActivity. A "401" code routes to
        // login. Any other error shows the error view, whose retry shows loading again and
        // reloads.
        ex_webview.registerErrorCallback {
            if (this.code == "401") {
                RouterUtil.gotoLogin(this@WebViewActivity)
            } else {
                showError(true, R.id.ex_error) {
                    showLoading(true)
                    ex_webview.reload()
                }
            }
        }
        // A timeout uses the same error view and retry as a non-401 error.
        ex_webview.registerTimeoutCallback {
            showError(true, R.id.ex_error) {
                showLoading(true)
                ex_webview.reload()
            }
        }
        // Loading is always hidden on finish, but the error view is cleared only when the finished
        // load had no error. A failed page therefore keeps its error view.
        ex_webview.setLoadFinishCallback {
            showLoading(false)
            if (!this.error) {
                showError(false, R.id.ex_error)
            }
        }
        ex_webview.registerLoadingCallback {
            showLoading(this.show)
        }
        // Page-requested navigation goes through RouterUtil with the url and params carried by the
        // event.
        ex_webview.registerStartActivityCallback {
            RouterUtil.go(this.url, this@WebViewActivity, this.params)
        }
        ex_webview.registerFinishActivityCallback {
            finish()
        }
        ex_webview.registerShowNavigationBarCallback {
            if (this.isShow) {
                nav.visibility = View.VISIBLE
            } else {
                nav.visibility = View.GONE
            }

        }
        ex_webview.registerShowNavigationBackCallback {
            if (this.isShow) {
                nav_back.visibility = View.VISIBLE
            } else {
                nav_back.visibility = View.GONE
            }
        }
        ex_webview.registerSetNavigationTitleCallback {
            nav_title.text = this.title
        }
        // ColorUtil.isDark chooses R.color.dark for the title and back icon; otherwise
        // R.color.light is used. The status bar and nav background take the page's color directly.
        ex_webview.registerSetStatusBarColorCallback {
            setStatusBarLightMode(this.color)
            nav.setBackgroundColor(this.color)
            if (ColorUtil.isDark(this.color)) {
                nav_title.setTextColor(ContextCompat.getColor(this@WebViewActivity, R.color.dark))
                nav_back_icon.setColorFilter(ContextCompat.getColor(this@WebViewActivity, R.color.dark))
            } else {
                nav_title.setTextColor(ContextCompat.getColor(this@WebViewActivity, R.color.light))
                nav_back_icon.setColorFilter(ContextCompat.getColor(this@WebViewActivity, R.color.light))
            }
        }
        ex_webview.registerSetWebViewGoBackCallback {
            canGoBack = this.enable
        }
        // Three nav slots: start fills the search views, middle the add views, end the litter_c
        // views. Which icon and action a slot gets depends only on the module the page sends.
        ex_webview.registerEnableStartCallback {
            echoNav(this.visible, this.module, this.url, this.params, this.icon, nav_search_ic, nav_search)
        }
        ex_webview.registerEnableMiddleCallback {
            echoNav(this.visible, this.module, this.url, this.params, this.icon, nav_add_ic, nav_add)
        }
        ex_webview.registerEnableEndCallback {
            echoNav(this.visible, this.module, this.url, this.params, this.icon, nav_litter_c_ic, nav_litter_c)
        }
        // Downloads an http or https URL into the media folder. A null URL or any other scheme
        // returns silently, and nothing is requested when there is no saved user.
        ex_webview.registerSaveURLToLocalCallback {
            if (url == null) {
                return@registerSaveURLToLocalCallback
            }
            val mUri = Uri.parse(url) ?: return@registerSaveURLToLocalCallback
            val fileScheme = mUri.scheme ?: return@registerSaveURLToLocalCallback
            if (fileScheme.toLowerCase() != SupportScheme.HTTP.text() && fileScheme.toLowerCase() != SupportScheme.HTTPS.text()) {
                return@registerSaveURLToLocalCallback
            }
            val strings = url!!.substring(0, url!!.lastIndexOf("/"))
            val destName = url!!.substring(strings.length + 1)
            SavedUser.get()?.let { self ->
                val request = Request.Builder().url(url!!).apply { if (RestConstants.isHost(url)) header("token",self.token).header("idfv", SystemUtil.idfv()) }.build()
                val okHttpClient = OkHttpClient()
                // enqueue runs both callbacks off the main thread, which is why the failure
                // notices are wrapped in runOnUiThread.
                okHttpClient.newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        runOnUiThread { showMessage(string(R.string.notice), "图片保存失败") }
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // The sink is closed after writing and again in finally. The second close
                        // covers an exception thrown before the first one.
                        var sink: BufferedSink? = null
                        try {
                            val file = File(SystemUtil.getMediaPath(), destName)
                            sink = Okio.buffer(Okio.sink(file))
                            val body = response.body()
                            if (body != null) {
                                // A response without a body still leaves an empty file, which is
                                // then scanned like any other.
                                sink.writeAll(body.source())
                            }
                            sink.close()
                            // Scanning registers the file with the media store as image/jpeg so it
                            // appears among saved images. The success notice is shown from the
                            // scan callback.
                            MediaScannerConnection.scanFile(this@WebViewActivity, arrayOf(file.absolutePath), arrayOf("image/jpeg")) { _, _ ->
                                showMessage(string(R.string.notice), "图片已保存到相册")
                            }
                        } catch (e: Exception) {
                            // On any exception the partly written file is removed before the
                            // failure notice.
                            File(SystemUtil.getMediaPath(), destName).delete()
                            runOnUiThread { showMessage(string(R.string.notice), "图片保存失败") }
                        } finally {
                            response.close()
                            sink?.close()
                        }
                    }
                })
            }
        }
        // Handles http and https exactly like the URL-save callback, and additionally accepts
        // data: URLs carrying base64 image bytes.
        ex_webview.registerSaveImageToLocalCallback {
            if (data == null) {
                return@registerSaveImageToLocalCallback
            }
            val mUri = Uri.parse(data) ?: return@registerSaveImageToLocalCallback
            val fileScheme = mUri.scheme ?: return@registerSaveImageToLocalCallback
            if (fileScheme.toLowerCase() == SupportScheme.HTTP.text() || fileScheme.toLowerCase() == SupportScheme.HTTPS.text()) {
                // Same naming rule: the text after the last slash becomes the file name.
                val strings = data!!.substring(0, data!!.lastIndexOf("/"))
                val destName = data!!.substring(strings.length + 1)
                SavedUser.get()?.let { self ->
                    val request = Request.Builder().url(data!!).apply { if (RestConstants.isHost(data)) header("token",self.token).header("idfv", SystemUtil.idfv()) }.build()
                    val okHttpClient = OkHttpClient()
                    okHttpClient.newCall(request).enqueue(object : Callback {
                        override fun onFailure(call: Call, e: IOException) {
                            runOnUiThread { showMessage(string(R.string.notice), "图片保存失败") }
                        }

                        override fun onResponse(call: Call, response: Response) {
                            var sink: BufferedSink? = null
                            try {
                                val file = File(SystemUtil.getMediaPath(), destName)
                                sink = Okio.buffer(Okio.sink(file))
                                val body = response.body()
                                if (body != null) {
                                    sink.writeAll(body.source())
                                }
                                sink.close()
                                MediaScannerConnection.scanFile(this@WebViewActivity, arrayOf(file.absolutePath), arrayOf("image/jpeg")) { _, _ ->
                                    showMessage(string(R.string.notice), "图片已保存到相册")
                                }
                            } catch (e: Exception) {
                                File(SystemUtil.getMediaPath(), destName).delete()
                                runOnUiThread { showMessage(string(R.string.notice), "图片保存失败") }
                            } finally {
                                response.close()
                                sink?.close()
                            }
                        }
                    })
                }
            } else if (fileScheme.toLowerCase() == "data") {
                // In a data URL the base64 payload is everything after the first comma. Without a
                // comma the callback returns without any message.
                val index = data!!.indexOf(",")
                if (index == -1) {
                    return@registerSaveImageToLocalCallback
                }
                val src = data!!.substring(index + 1)
                // Invalid base64 becomes null, so bad encoding and undecodable image bytes both
                // end in the same failure notice.
                val bitmapArray = try {
                    Base64.decode(src, Base64.DEFAULT)
                } catch (e: IllegalArgumentException) {
                    null
                }
                val bmp = bitmapArray?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
                if (bmp == null) {
                    showMessage(string(R.string.notice), "图片保存失败")
                    return@registerSaveImageToLocalCallback
                }
                // The name is the MD5 of the current millis plus ".jpeg", so each save normally
                // gets a new file. A file with the same name is deleted first.
                val out = File(SystemUtil.getMediaPath(), DigestUtil.getMD5(System.currentTimeMillis().toString()) + ".jpeg")
                if (out.exists()) {
                    out.delete()
                }
                val foS = FileOutputStream(out)
                // Written as JPEG at quality 100. The stream is flushed and closed only when
                // compress reports success.
                if (bmp.compress(Bitmap.CompressFormat.JPEG, 100, foS)) {
                    foS.flush()
                    foS.close()
                }
                // The decoded bitmap is no longer needed once written, so it is recycled.
                bmp.recycle()
                if (!out.exists()) {
                    showMessage(string(R.string.notice), "图片保存失败")
                }
                MediaScannerConnection.scanFile(this@WebViewActivity, arrayOf(out.absolutePath), arrayOf("image/jpeg")) { _, _ ->
                    showMessage(string(R.string.notice), "图片已保存到相册")
                }
            }
        }
        // A null json ends the callback. Otherwise share is posted to the view's queue so the
        // dialog work runs on the main thread.
        ex_webview.registerShareCallback {
            val shareJson = this.json ?: return@registerShareCallback
            ex_webview.post {
                share(shareJson)
            }
        }
        // Requests coarse and fine location. A grant reaches onPermissionGranted, which reloads
        // the page for any non-calendar type.
        ex_webview.setPermissionCallback(my_frameLayout, nav) {
            askPermission(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION))
        }
        // The JSON is parsed into CalendarInfo and stored before asking, because
        // onPermissionGranted reads calendarInfo only after the grant. A null parse result asks
        // for nothing.
        ex_webview.registerCalendarCallback {
            val info = SlothGson.fromJson<CalendarInfo>(this.json, CalendarInfo::class.java)
            if (info != null) {
                calendarInfo = info
                askPermission(arrayOf(Manifest.permission.READ_CALENDAR,Manifest.permission.WRITE_CALENDAR), PERMISSION_TYPE_CALENDER)
            }
        }
        // The page loads only after every callback is registered, so early page events find their
        // handlers. Without the extra nothing loads and the loading indicator stays up.
        intent.getStringExtra(DIRECT_URL)?.let {
            ex_webview.loadUrl(it)
            SensorsDataAutoTrackHelper.loadUrl2(ex_webview, it)
        }
    }

    /**
     * Each resume calls the page's backRefresh and then onForeground. Every loadUrl is repeated to
     * SensorsDataAutoTrackHelper.loadUrl2 so the analytics helper sees the same script.
     */
    override fun onResume() {
        super.onResume()
        ex_webview?.run {
            loadUrl("javascript:backRefresh()")
            SensorsDataAutoTrackHelper.loadUrl2(ex_webview, "javascript:backRefresh()")
            loadUrl("javascript:onForeground()")
            SensorsDataAutoTrackHelper.loadUrl2(ex_webview, "javascript:onForeground()")
        }
    }


    /**
     * Counterpart of onResume: the page's onBackground function runs on every pause, with the same
     * analytics mirroring.
     */
    override fun onPause() {
        super.onPause()
        ex_webview?.run {
            loadUrl("javascript:onBackground()")
            SensorsDataAutoTrackHelper.loadUrl2(ex_webview, "javascript:onBackground()")
        }
    }

    /**
     * The calendar code runs the stored action. Any other grant, such as the location request,
     * reloads the page so it can retry with access. Actions "add", "edit" and "delete" map to
     * PhoneUtil; any other action string does nothing. timeStamp is converted to Long for add and
     * edit.
     */
    override fun onPermissionGranted(type: Int) {
        if (type != PERMISSION_TYPE_CALENDER) {
            ex_webview.reload()
        } else {
            calendarInfo?.run {
                when (this.action) {
                    "add" -> PhoneUtil.addCalendarEvent(this.timerId,this@WebViewActivity,this.title,this.content,this.timeStamp.toLong(),0)
                    "delete" -> PhoneUtil.deleteCalendarEvent(this@WebViewActivity,this.timerId)
                    "edit" -> PhoneUtil.upgradeCalendar(this@WebViewActivity, this.timerId, this.title,this.content,this.timeStamp.toLong(),0)
                }
            }
        }
    }

    /**
     * The page's most recent calendar request. It is set by the calendar callback, read after a
     * grant, and left in place after use.
     */
    private var calendarInfo : CalendarInfo? = null

    /**
     * Configures one nav slot. visible must be exactly "1", otherwise the slot is hidden. Each
     * recognised module sets the icon, shows the slot and installs a click listener that replaces
     * the previous one. Search, add, lc and custom route to url with params. khsh_select calls the
     * page's showDialog and the light variant calls closeDialog. Share with null params, or custom
     * with a null icon, changes nothing, so the slot keeps its earlier state.
     */
    private fun echoNav(visible: String?, module: String?, url: String?, params: String?, icon: String?, iconImage: AppCompatImageView, iconLayout: FrameLayout) {
        if (visible != "1") {
            iconLayout.visibility = View.GONE
        } else {
            when (module) {
                MODULE_SEARCH -> {
                    iconImage.setImageDrawable(drawable(R.drawable.svg_ic_search))
                    iconLayout.visibility = View.VISIBLE
                    iconLayout.setOnClickListener { view ->
                        RouterUtil.go(url, this, params)
                        SensorsDataAutoTrackHelper.trackViewOnClick(view)
                    }
                }
                MODULE_ADD -> {
                    iconImage.setImageDrawable(drawable(R.drawable.svg_ic_add))
                    iconLayout.visibility = View.VISIBLE
                    iconLayout.setOnClickListener { view ->
                        RouterUtil.go(url, this, params)
                        SensorsDataAutoTrackHelper.trackViewOnClick(view)
                    }
                }
                MODULE_LC -> {
                    iconImage.setImageResource(R.mipmap.litter_c)
                    iconLayout.visibility = View.VISIBLE
                    iconLayout.setOnClickListener { view ->
                        RouterUtil.go(url, this, params)
                        SensorsDataAutoTrackHelper.trackViewOnClick(view)
                    }
                }
                MODULE_KHSH_SELECT -> {
                    // WRAP_CONTENT lets the selector image keep its own size instead of the icon
                    // view's size.
                    iconImage.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                    iconImage.layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
                    iconImage.setImageResource(R.drawable.khsh_select_def)
                    iconLayout.visibility = View.VISIBLE
                    iconLayout.setOnClickListener { view ->
                        ex_webview?.run {
                            loadUrl("javascript:showDialog()")
                            SensorsDataAutoTrackHelper.loadUrl2(ex_webview, "javascript:showDialog()")
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(view)
                    }
                }
                MODULE_KHSH_SELECT_LIGHT -> {
                    iconImage.layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                    iconImage.layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
                    iconImage.setImageResource(R.drawable.khsh_select_light)
                    iconLayout.visibility = View.VISIBLE
                    iconLayout.setOnClickListener { view ->
                        ex_webview?.run {
                            loadUrl("javascript:closeDialog()")
                            SensorsDataAutoTrackHelper.loadUrl2(ex_webview, "javascript:closeDialog()")
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(view)
                    }
                }
                MODULE_SHARE -> {
                    if (params != null) {
                        iconImage.setImageDrawable(drawable(R.drawable.svg_ic_share))
                        iconLayout.visibility = View.VISIBLE
                        iconLayout.setOnClickListener { view ->
                            share(params)
                            SensorsDataAutoTrackHelper.trackViewOnClick(view)
                        }
                    }
                }
                MODULE_CUSTOM -> {
                    if (icon != null) {
                        // The text after the first comma is decoded as base64. With no comma,
                        // indexOf gives -1 and substring(0) decodes the whole string.
                        val index = icon.indexOf(",")
                        val data = icon.substring(index + 1)
                        val bmp = Base64.decode(data, Base64.DEFAULT)
                        iconImage.setImageBitmap(BitmapFactory.decodeByteArray(bmp, 0, bmp.size))
                        iconLayout.visibility = View.VISIBLE
                        iconLayout.setOnClickListener { view ->
                            RouterUtil.go(url, this, params)
                            SensorsDataAutoTrackHelper.trackViewOnClick(view)
                        }
                    }
                }
                else -> {
                    iconLayout.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Parses ShareInfo, logs a share analytics event, and builds a ShareDialog whose block reacts
     * to the user's choice. The dialog is attached only if the parse result is non-null.
     */
    fun share(params: String) {
        val info = SlothGson.fromJson(params, ShareInfo::class.java)
        if (webViewHeight == 0) {
            webViewHeight = ex_webview.height
        }
        // The event's fields are set on the result of Batch.copy. eventId becomes "Share001", and
        // the current title is appended to sceneId, so "S" with title "Orders" becomes "S-Orders".
        getBatch()?.let { batch ->
            val copy = Batch.copy(batch)
            copy?.let {
                it.eventId = "Share001"
                it.sceneId = "${it.sceneId}-${nav_title.text}"
            }
            AnalyzeUtils.getInstance().onEvent(copy)
        }
        if (info != null) {
            val dialog = ShareDialog()
            // Only "link" and "bitmap" set a block. Any other type still shows the dialog, but
            // with no block set.
            when (info.type) {
                "link" -> {
                    dialog.setBlock {
                        // The block acts only for type 0 or 1, which is passed straight through as
                        // req.scene. The dialog is dismissed for every type.
                        if (this.type == 0 || this.type == 1) {
                            val webPage = WXWebpageObject()
                            webPage.webpageUrl = info.url
                            val message = WXMediaMessage(webPage)
                            message.title = info.title
                            message.description = info.content
                            // The thumbnail comes from the icon payload after its comma when
                            // present. Otherwise the fzzq drawable is decoded and PNG-encoded.
                            if ((info.icon?.indexOf(",") ?: -1) != -1) {
                                val index = info.icon!!.indexOf(",")
                                val imagenData = info.icon!!.substring(index + 1)
                                message.thumbData = Base64.decode(imagenData, Base64.DEFAULT)
                            } else {
                                val thumb = BitmapFactory.decodeResource(resources, R.drawable.fzzq)
                                message.thumbData = bmpToByteArray(thumb)
                            }
                            val req = SendMessageToWX.Req()
                            req.transaction = buildTransaction("webpage")
                            req.message = message
                            req.scene = this.type
                            MyApp.getInstance().wxApi?.sendReq(req)
                        }
                        dialog.dismissAllowingStateLoss()
                    }
                }
                "bitmap" -> {
                    // Content without a comma is rejected with a toast before any dialog is
                    // created.
                    if (info.content!!.lastIndexOf(",") == -1) {
                        SystemUtil.showToast("无效的分享内容")
                        return
                    }
                    dialog.setBlock {
                        if (this.type == 0 || this.type == 1) {
                            val src = info.content!!.substring(info.content!!.indexOf(",") + 1)
                            val bitmapArray = Base64.decode(src, Base64.DEFAULT)
                            val bmp = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.size)
                            bmp?.let {
                                // byteCount is counted in whole megabytes by integer division.
                                // Above 10 the image is quality-compressed, for example 48 MB goes
                                // to about quality 20.
                                val webpage = if (it.byteCount / (1024 * 1024) > 10) {
                                    WXImageObject(qualityCompress(it, 10))
                                } else {
                                    WXImageObject(it)
                                }
                                val message = WXMediaMessage()
                                message.mediaObject = webpage
                                // The 120x120 thumbnail is made before the original is recycled,
                                // since scaling reads its pixels. bmpToByteArray then recycles the
                                // thumbnail.
                                val thumb = Bitmap.createScaledBitmap(it, 120, 120, true)
                                it.recycle()
                                message.thumbData = bmpToByteArray(thumb)
                                val req = SendMessageToWX.Req()
                                req.transaction = buildTransaction("img")
                                req.message = message
                                req.scene = this.type
                                MyApp.getInstance().wxApi?.sendReq(req)
                            }
                        }
                        dialog.dismissAllowingStateLoss()
                    }
                }
            }
            dialog.isCancelable = true
            // The dialog is added only if no fragment already holds the "shareDialog" tag.
            // commitNow attaches it immediately, and the allowing-state-loss form does not throw
            // after state is saved.
            if (!dialog.isAdded) {
                val beginTransaction = supportFragmentManager.beginTransaction()
                if (null == supportFragmentManager.findFragmentByTag("shareDialog")) {
                    beginTransaction.add(dialog, "shareDialog")
                }
                beginTransaction.commitNowAllowingStateLoss()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        clearWebView()
    }

    /**
     * Destroy is posted so it runs after messages already queued on the view.
     */
    private fun clearWebView() {
        if (ex_webview != null) {
            ex_webview.post {
                ex_webview.destroy()
            }
        }
    }

    /**
     * The back key follows the nav_back rule and is always consumed. Other keys go to the default
     * handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!canGoBack || !ex_webview.canGoBack()) {
                finish()
            } else {
                ex_webview.goBack()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 图片质量压缩
     *
     * @param maxSize 单位Mb
     */
    fun qualityCompress(bmp: Bitmap, maxSize: Int): ByteArray {
        // The quality rate is maxSize divided by the size in whole MB, times 100. For 40 MB with
        // maxSize 10: 10/40 = 0.25, giving quality 25. share calls this only above 10 MB, so the
        // divisor is at least 11 and the quality at most 90.
        var mOut: ByteArrayOutputStream? = null
        var rate = maxSize.toFloat() / (bmp.byteCount / (1024 * 1024))
        mOut = ByteArrayOutputStream()
        rate *= 100f
        bmp.compress(Bitmap.CompressFormat.JPEG, rate.toInt(), mOut)
        val array = mOut.toByteArray()
        try {
            mOut?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return array
    }


    /**
     * bitmap 转为 PNG 字节数组，并回收 bitmap
     */
    fun bmpToByteArray(bmp: Bitmap): ByteArray {
        // PNG is lossless, so the 100 quality is ignored. The input bitmap is recycled here, and
        // callers must not use it afterwards.
        var mOut: ByteArrayOutputStream? = null
        mOut = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, mOut)
        bmp.recycle()
        val array = mOut.toByteArray()
        try {
            mOut?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return array
    }

    /**
     * Produces the type followed by the current millis, such as "img" plus digits. A null type
     * gives the millis alone.
     */
    fun buildTransaction(type: String?): String {
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    /**
     * The pending uploadMessage callback is answered once and then cleared: with null on cancel or
     * missing data, or with the parsed result when a single data Uri is returned. Clearing it
     * leaves the field empty for the next chooser.
     */
    @SuppressLint("NewApi")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_SELECT_FILE) {
            if (ex_webview.uploadMessage == null || data == null) {
                ex_webview.uploadMessage?.onReceiveValue(null)
                ex_webview.uploadMessage = null
            } else {
                if (data.data != null) {
                    val results = WebChromeClient.FileChooserParams.parseResult(resultCode, data)
                    ex_webview.uploadMessage?.onReceiveValue(results)
                } else {
                    ex_webview.uploadMessage?.onReceiveValue(null)
                }
                ex_webview.uploadMessage = null
            }
        }
    }
}
