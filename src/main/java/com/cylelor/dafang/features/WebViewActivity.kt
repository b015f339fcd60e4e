/*
 * Hosts a full-screen web page and turns callbacks from the custom web view into native actions:
 * navigation-bar changes, back handling, saving images, WeChat sharing, calendar edits and
 * permission requests. onCreate reads display options from the launching intent, registers every
 * web view callback and only then loads DIRECT_URL, so the page cannot trigger a callback before
 * its handler exists. Permission results come back through onPermissionGranted, which uses
 * calendarInfo stored earlier by the calendar callback. The file chooser result returns through
 * onActivityResult to the web view's uploadMessage. The back key and the back button share the
 * canGoBack flag, which the page itself can switch off.
 */
package com.cylelor.dafang.features

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.cylelor.dafang.MyApp
import com.alibaba.android.arouter.facade.annotation.Route
import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.extensions.drawable
import com.cylelor.dafang.extensions.heightPixels
import com.cylelor.dafang.extensions.widthPixels
import com.cylelor.dafang.extensions.string
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.SupportScheme
import com.cylelor.dafang.networks.models.Batch
import com.cylelor.dafang.networks.models.CalendarInfo
import com.cylelor.dafang.networks.models.ShareInfo
import com.cylelor.dafang.persistent.SavedUser
import com.cylelor.dafang.utils.ColorUtil
import com.cylelor.dafang.utils.DigestUtil
import com.cylelor.dafang.utils.MarkUtil
import com.cylelor.dafang.utils.PhoneUtil
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.SystemUtil
import com.cylelor.dafang.utils.analysis.AnalyzeScene
import com.cylelor.dafang.utils.analysis.AnalyzeUtils
import com.cylelor.dafang.webviews.MyWebView
import com.cylelor.dafang.widget.ShareDialog
import com.calnonex.slothrestme.SlothGson
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject

import kotlinx.android.synthetic.main.activity_webview.*

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import okio.BufferedSink
import okio.buffer
import okio.sink

@Route(path = RouterUtil.ROUTER_ACTIVITY_WEB_VIEW)
@AnalyzeScene(value = "/features/activity/webview")
class WebViewActivity : BaseActivity() {

    override fun onResume() {
        super.onResume()
        // Calls global functions with these names in the current page each time the activity
        // returns to the foreground; the lookup is nullable, so nothing runs if the view is
        // absent.
        findViewById<MyWebView?>(R.id.ex_webview)?.let {
            it.loadUrl("javascript:backRefresh()")
            it.loadUrl("javascript:onForeground()")
        }
    }

    override fun onPause() {
        super.onPause()
        // Tells the page the activity is going to the background; it pairs with the onForeground
        // call made in onResume.
        findViewById<MyWebView?>(R.id.ex_webview)?.let { it.loadUrl("javascript:onBackground()") }
    }

    companion object {

        /**
         * Intent extra keys read in onCreate; the SHOW_* flags count as on only for the exact
         * string "1".
         */
        const val TITLE = "navigation_title"
        const val STATUS_BAR_COLOR = "status_bar_color"
        const val SHOW_BACK = "show_back"
        const val SHOW_MARK = "waterMark"
        const val SHOW_NAVIGATOR = "show_navigation"
        const val DIRECT_URL = "direct_url"

        /**
         * Module names sent by the page and matched in echoNav to choose a navigation-bar slot's
         * icon and click action.
         */
        const val MODULE_SEARCH = "search"
        const val MODULE_KHSH_SELECT = "khsh_select"
        const val MODULE_KHSH_SELECT_LIGHT = "khsh_select_light"
        const val MODULE_ADD = "add"
        const val MODULE_LC = "lc"
        const val MODULE_SHARE = "share"
        const val MODULE_CUSTOM = "custom"

        /**
         * Request type passed to askPermission and checked in onPermissionGranted to tell a
         * calendar request apart from the location request.
         */
        const val PERMISSION_TYPE_CALENDER = 10001
        /**
         * Request code matched in onActivityResult to return a file-chooser result to the web
         * view.
         */
        const val REQUEST_SELECT_FILE = 0
    }

    /**
     * The "activity_params" extra, forwarded to RouterUtil.go when the page asks to open another
     * activity.
     */
    private var params: String? = null

    /**
     * Set from the web view's height on the first share call, while it is still zero.
     */
    private var webViewHeight = 0

    /**
     * Event data from the page's calendar callback, kept until the calendar permission is granted
     * and then applied in onPermissionGranted.
     */
    private var calendarInfo: CalendarInfo? = null
    /**
     * The page can clear this flag; when false, both back paths finish the activity instead of
     * stepping back through web history.
     */
    private var canGoBack = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the keyboard hidden on entry and resizes the window when it opens, so form fields
        // inside the page stay visible above it.
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
        setContentView(R.layout.activity_webview)
        params = intent.getStringExtra("activity_params")
        nav_back.setOnClickListener {
            // Same rule as onKeyDown: step back in web history only if the page allows it and
            // there is history; otherwise close the activity.
            if (canGoBack && ex_webview.canGoBack()) {
                ex_webview.goBack()
            } else {
                finish()
            }
        }
        // The loading indicator stays on until the web view reports load finished or a loading
        // change.
        showLoading(true)
        intent.getStringExtra(TITLE)?.let {
            nav_title.text = it
        }
        intent.getStringExtra(STATUS_BAR_COLOR)?.let {
            try {
                // The extra carries a colour without alpha and "#FF" makes it opaque, e.g.
                // "1A2B3C" becomes "#FF1A2B3C". A value that does not parse is ignored, and the
                // default colours stay.
                val c = Color.parseColor("#FF$it")
                setStatusBarLightMode(c)
                nav.setBackgroundColor(c)
            } catch (e: Exception) {
            }
        }
        intent.getStringExtra(SHOW_NAVIGATOR)?.let {
            if (it == "1") {
                nav.visibility = View.VISIBLE
            } else {
                nav.visibility = View.GONE
            }
        }
        intent.getStringExtra(SHOW_BACK)?.let {
            if (it == "1") {
                nav_back.visibility = View.VISIBLE
            } else {
                nav_back.visibility = View.GONE
            }
        }
        // Records whether the watermark layer was set up deliberately: shown with a logged-in
        // account, or explicitly hidden.
        var addedMarkLayer = false
        intent.getStringExtra(SHOW_MARK)?.let {
            if (it == "1") {
                fl_web_mark.visibility = View.VISIBLE
                // The watermark draws the saved user's account text over a width × half-height
                // tile. With no saved user the flag stays false and the layer is hidden below.
                SavedUser.get()?.info?.let {
                    fl_web_mark.background = MarkUtil.getMarkTextBitmapDrawable(
                        this,
                        it.account,
                        widthPixels,
                        heightPixels / 2
                    )
                    addedMarkLayer = true
                }
            } else {
                fl_web_mark.visibility = View.GONE
                addedMarkLayer = true
            }
        }
        // hide the watermark layer when it was not set up
        if (!addedMarkLayer) {
            // Covers a missing SHOW_MARK extra, and "1" when no user is saved.
            fl_web_mark.visibility = View.GONE
        }
        // The listener returns false so it consumes no touch on the overlay.
        fl_web_mark.setOnTouchListener { _, _ ->
            false
        }
        ex_webview.registerErrorCallback {
            // A "401" error code sends the user to login and shows no error view. Any other code
            // shows the error view, whose retry reloads the page with the loading indicator on.
            if (code == "401") {
                RouterUtil.gotoLogin(this@WebViewActivity)
            } else {
                showError(true, R.id.ex_error) {
                    showLoading(true)
                    ex_webview.reload()
                }
            }
        }
        ex_webview.registerTimeoutCallback {
            showError(true, R.id.ex_error) {
                showLoading(true)
                ex_webview.reload()
            }
        }
        ex_webview.setLoadFinishCallback {
            showLoading(false)
            // Hides the error view only if this load did not fail, so an error view raised during
            // the load stays visible.
            if (!error) {
                showError(false, R.id.ex_error)
            }
        }
        ex_webview.registerLoadingCallback {
            showLoading(show)
        }
        ex_webview.registerStartActivityCallback {
            // Opens the page-requested route and passes along this activity's own params extra.
            RouterUtil.go(url, this@WebViewActivity, params)
        }
        ex_webview.registerFinishActivityCallback {
            finish()
        }
        ex_webview.registerShowNavigationBarCallback {
            if (isShow) {
                nav.visibility = View.VISIBLE
            } else {
                nav.visibility = View.GONE
            }
        }
        ex_webview.registerShowNavigationBackCallback {
            if (isShow) {
                nav_back.visibility = View.VISIBLE
            } else {
                nav_back.visibility = View.GONE
            }
        }
        ex_webview.registerSetNavigationTitleCallback {
            nav_title.text = title
        }
        ex_webview.registerSetStatusBarColorCallback {
            // The page supplies a colour for the status bar and navigation bar. Title text and
            // back icon are then tinted using the R.color.dark resource when ColorUtil.isDark
            // reports the colour as dark, and R.color.light otherwise.
            setStatusBarLightMode(color)
            nav.setBackgroundColor(color)
            if (ColorUtil.isDark(color)) {
                nav_title.setTextColor(ContextCompat.getColor(this@WebViewActivity, R.color.dark))
                nav_back_icon.setColorFilter(ContextCompat.getColor(this@WebViewActivity, R.color.dark))
            } else {
                nav_title.setTextColor(ContextCompat.getColor(this@WebViewActivity, R.color.light))
                nav_back_icon.setColorFilter(ContextCompat.getColor(this@WebViewActivity, R.color.light))
            }
        }
        ex_webview.registerSetWebViewGoBackCallback {
            this@WebViewActivity.canGoBack = enable
        }
        ex_webview.registerEnableStartCallback {
            // The three page-driven slots map start, middle and end to the search, add and
            // litter_c views; echoNav decides each slot's icon, visibility and click action.
            echoNav(visible, module, url, params, icon, nav_search_ic, nav_search)
        }
        ex_webview.registerEnableMiddleCallback {
            echoNav(visible, module, url, params, icon, nav_add_ic, nav_add)
        }
        ex_webview.registerEnableEndCallback {
            echoNav(visible, module, url, params, icon, nav_litter_c_ic, nav_litter_c)
        }
        ex_webview.registerSaveURLToLocalCallback {
            // Downloads an http or https URL into the media folder. Other schemes fall through the
            // when, and nothing happens.
            url?.let {
                val uri = Uri.parse(it)
                uri?.let {
                    when (it.scheme?.toLowerCase()) {
                        SupportScheme.HTTP.text(),
                        SupportScheme.HTTPS.text() -> {
                            val filePath = it.toString()
                            // The file name is the text after the last "/", e.g. a URL ending in
                            // "/img/p1.jpg" gives "p1.jpg".
                            val filename =
                                filePath.substring(filePath.lastIndexOf("/") + 1)
                            // Runs only when a user is saved. The token and idfv headers are added
                            // only for URLs that RestConstants.isHost accepts, so other hosts
                            // never receive the token.
                            SavedUser.get()?.let {
                                OkHttpClient()
                                    .newCall(
                                        Request.Builder()
                                            .url(filePath)
                                            .apply { if (RestConstants.isHost(filePath)) header("token", it.token).header("idfv", SystemUtil.idfv()) }
                                            .build()
                                    )
                                    .enqueue(object : Callback {
                                        override fun onResponse(call: Call, response: Response) {
                                            var sink: BufferedSink? = null
                                            var file: File? = null
                                            try {
                                                // A non-2xx status is turned into an exception so it
                                                // takes the same failure path as a write error.
                                                if (!response.isSuccessful) {
                                                    throw IOException("HTTP ${response.code}")
                                                }
                                                file =
                                                    File(SystemUtil.getMediaPath(), filename)
                                                sink = file.sink().buffer()
                                                response.body?.let {
                                                    // Streams the body straight to the file. A null body
                                                    // leaves an empty file that is still scanned.
                                                    sink?.writeAll(it.source())
                                                }
                                                sink.close()
                                                // Registering the file with the media scanner makes
                                                // it visible to gallery apps; the success notice
                                                // ("image saved to album") is shown only once the
                                                // scan reports back.
                                                MediaScannerConnection.scanFile(
                                                    this@WebViewActivity,
                                                    arrayOf(file.absolutePath),
                                                    arrayOf("image/jpeg")
                                                ) { _, _ ->
                                                    showMessage(
                                                        string(
                                                            this@WebViewActivity,
                                                            R.string.notice
                                                        ),
                                                        "图片已保存到相册"
                                                    )
                                                }
                                            } catch (e: Exception) {
                                                // A non-null sink means the file was already opened
                                                // for writing, so the partial file is removed before
                                                // the failure notice.
                                                if (sink != null) {
                                                    file?.delete()
                                                }
                                                showMessage(
                                                    string(this@WebViewActivity, R.string.notice),
                                                    "图片保存失败"
                                                )
                                            } finally {
                                                sink?.close()
                                            }
                                        }

                                        // Network-level failures, such as no connection or a
                                        // timeout, get the same failure notice as a bad response.
                                        override fun onFailure(call: Call, e: IOException) {
                                            showMessage(
                                                string(this@WebViewActivity, R.string.notice),
                                                "图片保存失败"
                                            )
                                        }
                                    })
                            }
                        }
                    }
                }
            }
        }
        ex_webview.registerSaveImageToLocalCallback {
            // Accepts either a remote image URL, handled like the URL-save callback, or an inline
            // data URI, which is decoded and written locally with no network call.
            data?.let { imageData ->
                val uri = Uri.parse(imageData)
                uri?.let {
                    when (it.scheme?.toLowerCase()) {
                        SupportScheme.HTTP.text(),
                        SupportScheme.HTTPS.text() -> {
                            val filePath = it.toString()
                            val filename =
                                filePath.substring(filePath.lastIndexOf("/") + 1)
                            SavedUser.get()?.let {
                                OkHttpClient()
                                    .newCall(
                                        Request.Builder()
                                            .url(filePath)
                                            .apply { if (RestConstants.isHost(filePath)) header("token", it.token).header("idfv", SystemUtil.idfv()) }
                                            .build()
                                    )
                                    .enqueue(object : Callback {
                                        override fun onResponse(call: Call, response: Response) {
                                            var sink: BufferedSink? = null
                                            var file: File? = null
                                            try {
                                                if (!response.isSuccessful) {
                                                    throw IOException("HTTP ${response.code}")
                                                }
                                                // The local name is the last path segment of the
                                                // URL; a second save of the same URL writes to the
                                                // same file name.
                                                val image =
                                                    File(SystemUtil.getMediaPath(), filename)
                                                file = image
                                                sink = image.sink().buffer()
                                                response.body?.let {
                                                    sink?.writeAll(it.source())
                                                }
                                                sink?.close()
                                                MediaScannerConnection.scanFile(
                                                    this@WebViewActivity,
                                                    arrayOf(image.absolutePath),
                                                    arrayOf("image/jpeg")
                                                ) { _, _ ->
                                                    showMessage(
                                                        string(
                                                            this@WebViewActivity,
                                                            R.string.notice
                                                        ),
                                                        "图片已保存到相册"
                                                    )
                                                }
                                            } catch (e: Exception) {
                                                if (sink != null) {
                                                    file?.delete()
                                                }
                                                showMessage(
                                                    string(this@WebViewActivity, R.string.notice),
                                                    "图片保存失败"
                                                )
                                            } finally {
                                                sink?.close()
                                            }
                                        }

                                        override fun onFailure(call: Call, e: IOException) {
                                            showMessage(
                                                string(this@WebViewActivity, R.string.notice),
                                                "图片保存失败"
                                            )
                                        }
                                    })
                            }
                        }
                        "data" -> {
                            // A data URI without a comma has no payload, so it is ignored
                            // silently.
                            var firstCommaIndex = imageData.indexOfFirst { it.toString() == "," }
                            if (firstCommaIndex == -1) return@registerSaveImageToLocalCallback
                            firstCommaIndex = imageData.indexOfFirst { it.toString() == "," }
                            // Everything after the first comma is treated as Base64, e.g.
                            // "data:image/jpeg;base64,AAAA" decodes "AAAA".
                            val decode = imageData.substring(firstCommaIndex + 1)
                            val byteArray = Base64.decode(decode, Base64.DEFAULT)
                            val bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
                            // BitmapFactory returns null for bytes it cannot read as an image, and
                            // that is reported as a failed save.
                            if (bitmap == null) {
                                showMessage(string(this@WebViewActivity, R.string.notice), "图片保存失败")
                                return@registerSaveImageToLocalCallback
                            }
                            // Names the file after the MD5 of the current time in milliseconds, so
                            // saves made at different moments get different names.
                            val file = File(SystemUtil.getMediaPath(), "${DigestUtil.getMD5(System.currentTimeMillis().toString())}.jpeg")
                            if (file.exists()) {
                                file.delete()
                            }
                            val out = FileOutputStream(file)
                            var saved = false
                            try {
                                // JPEG at quality 100. Saving counts as done only when compress
                                // reports success, and the stream is closed either way.
                                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                                    out.flush()
                                    saved = true
                                }
                            } finally {
                                out.close()
                            }
                            // The bitmap is recycled once it is written; nothing below uses it.
                            bitmap.recycle()
                            // A failed compress or a missing file means no partial image is left
                            // and the user sees the failure notice.
                            if (!saved || !file.exists()) {
                                file.delete()
                                showMessage(string(this@WebViewActivity, R.string.notice), "图片保存失败")
                                return@registerSaveImageToLocalCallback
                            }
                            MediaScannerConnection.scanFile(
                                this@WebViewActivity,
                                arrayOf(file.absolutePath),
                                arrayOf("image/jpeg")
                            ) { _, _ ->
                                showMessage(string(this@WebViewActivity, R.string.notice), "图片已保存到相册")
                            }
                        }
                    }
                }
            }
        }
        ex_webview.registerShareCallback {
            json?.let {
                // Posting to the web view runs share on that view's UI thread, where the dialog
                // fragment is added.
                ex_webview.post {
                    share(it)
                }
            }
        }
        // The location permissions are requested with the default type. When granted,
        // onPermissionGranted reloads the page so it can retry its location request.
        ex_webview.setPermissionCallback(my_frameLayout, nav) {
            askPermission(
                arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            )
        }
        ex_webview.registerCalendarCallback {
            // The calendar JSON must parse into CalendarInfo before anything happens. The parsed
            // data is kept in calendarInfo, and the calendar change waits until permission
            // arrives.
            SlothGson.fromJson(json, CalendarInfo::class.java)?.let {
                this@WebViewActivity.calendarInfo = it
                askPermission(
                    arrayOf(
                        Manifest.permission.READ_CALENDAR,
                        Manifest.permission.WRITE_CALENDAR
                    ), PERMISSION_TYPE_CALENDER
                )
            }
        }

        intent.getStringExtra(DIRECT_URL)?.let {
            // Loaded last, after every callback above is registered.
            ex_webview.loadUrl(it)
        }

    }

    /**
     * Any type other than the calendar one is treated as the location request and reloads the
     * page.
     */
    override fun onPermissionGranted(type: Int) {
        if (type != PERMISSION_TYPE_CALENDER)
            ex_webview.reload()
        else {
            calendarInfo?.let {
                // The page's action chooses the calendar operation. An unknown action, or a null
                // calendarInfo, does nothing. The timestamp is converted to Long before use.
                when (it.action) {
                    "add" -> {
                        PhoneUtil.addCalendarEvent(
                            it.timerId,
                            this,
                            it.title,
                            it.content,
                            it.timeStamp.toLong(),
                            0
                        )
                    }
                    "edit" -> {
                        PhoneUtil.upgradeCalendar(
                            this,
                            it.timerId,
                            it.title,
                            it.content,
                            it.timeStamp.toLong(),
                            0
                        )
                    }
                    "delete" -> {
                        PhoneUtil.deleteCalendarEvent(this, it.timerId)
                    }
                    else -> {}
                }
            }

        }
    }

    /**
     * Configures one navigation-bar slot from a page request. The slot shows only when visible is
     * "1" and the module is known. Each module sets its own icon and click action: route to url,
     * call a dialog function in the page, or open the share flow.
     */
    private fun echoNav(
        visible: String,
        module: String,
        url: String,
        params: String?,
        icon: String?,
        iconImage: AppCompatImageView,
        iconLayout: FrameLayout
    ) {
        if (visible == "1") {
            when (module) {

                // The light and default khsh variants differ only in their icon and in the page
                // function they call, closeDialog or showDialog.
                MODULE_KHSH_SELECT_LIGHT -> {
                    // Wrap-content sizing lets this drawable keep its own size instead of the
                    // slot's fixed icon size.
                    iconImage.layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
                    iconImage.layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
                    iconImage.setImageResource(R.drawable.khsh_select_light)
                    iconLayout.visibility = View.VISIBLE
                    iconLayout.setOnClickListener {
                        ex_webview?.let { it.loadUrl("javascript:closeDialog()") }
                    }
                }

                MODULE_LC -> {
                    iconImage.setImageResource(R.mipmap.litter_c)
                    iconLayout.visibility = View.VISIBLE
                    iconLayout.setOnClickListener {
                        RouterUtil.go(url, this, params)
                    }
                }
                MODULE_KHSH_SELECT -> {
                    iconImage.layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
                    iconImage.layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
                    iconImage.setImageResource(R.drawable.khsh_select_def)
                    iconLayout.visibility = View.VISIBLE
                    iconLayout.setOnClickListener {
                        ex_webview?.let { it.loadUrl("javascript:showDialog()") }
                    }
                }
                MODULE_ADD -> {
                    iconImage.setImageDrawable(drawable(this, R.drawable.svg_ic_add))
                    iconLayout.visibility = View.VISIBLE
                    iconLayout.setOnClickListener {
                        RouterUtil.go(url, this, params)
                    }
                }
                MODULE_SHARE -> {
                    // With null params the slot's visibility and click action are left as they
                    // were, because the share click needs the JSON in params.
                    params?.let {
                        iconImage.setImageDrawable(drawable(this, R.drawable.svg_ic_share))
                        iconLayout.visibility = View.VISIBLE
                        iconLayout.setOnClickListener {
                            share(params)
                        }
                    }

                }
                MODULE_SEARCH -> {
                    iconImage.setImageDrawable(drawable(this, R.drawable.svg_ic_search))
                    iconLayout.visibility = View.VISIBLE
                    iconLayout.setOnClickListener {
                        RouterUtil.go(url, this, params)
                    }
                }
                MODULE_CUSTOM -> {
                    icon?.let {
                        // The custom icon is a data URI and only the part after the first comma is
                        // decoded, e.g. "data:image/png;base64,AAAA" decodes "AAAA".
                        var firstCommaIndex = it.indexOfFirst { it.toString() == "," }
                        val decode = it.substring(firstCommaIndex + 1)
                        val byteArray = Base64.decode(decode, Base64.DEFAULT)
                        val bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
                        iconImage.setImageBitmap(bitmap)
                        iconLayout.visibility = View.VISIBLE
                        iconLayout.setOnClickListener {
                            RouterUtil.go(url, this, params)
                        }
                    }
                }
                else -> {
                    iconLayout.visibility = View.GONE
                }
            }
        } else {
            iconLayout.visibility = View.GONE
        }
    }

    //分享
    fun share(params: String) {
        val shareInfo = SlothGson.fromJson(params, ShareInfo::class.java)
        if (webViewHeight == 0) {
            webViewHeight = ex_webview.height
        }
        getBatch()?.let {
            // Works on the result of Batch.copy. The scene id gets the current title appended,
            // e.g. scene "S" with title "News" becomes "S-News".
            val batch = Batch.copy(it)
            batch?.eventId = "Share001"
            batch?.sceneId = batch?.sceneId + "-" + nav_title.text.toString()
            AnalyzeUtils.getInstance().onEvent(batch)
        }
        shareInfo?.let {
            val shareDialog = ShareDialog()
            // Only "link" and "bitmap" set a block on the dialog; any other type still shows the
            // dialog, with no block set.
            when (it.type) {
                "link" -> {
                    shareDialog.setBlock {
                        // Only types 0 and 1 are sent, and the value is passed straight through as
                        // the WeChat request scene. The dialog is dismissed whatever the type.
                        if (type == 0 || type == 1) {
                            val webpage = WXWebpageObject()
                            webpage.webpageUrl = shareInfo.url
                            val msg = WXMediaMessage(webpage)
                            msg.title = shareInfo.title
                            msg.description = shareInfo.content
                            // An icon holding a comma is read as a data URI and its Base64 part
                            // becomes the thumbnail; otherwise the bundled fzzq drawable is
                            // encoded as PNG.
                            if (shareInfo.icon.indexOfFirst { it == ',' } != -1) {
                                var firstCommaIndex =
                                    shareInfo.icon.indexOfFirst { it == ',' }
                                val decode = shareInfo.icon.substring(firstCommaIndex + 1)
                                msg.thumbData = Base64.decode(decode, Base64.DEFAULT)
                            } else {
                                val thumb =
                                    BitmapFactory.decodeResource(this@WebViewActivity.resources, R.drawable.fzzq)
                                msg.thumbData = bmpToByteArray(thumb)
                            }
                            val req = SendMessageToWX.Req()
                            req.transaction = buildTransaction("webpage")
                            req.message = msg
                            req.scene = type
                            MyApp.getInstance().wxApi?.sendReq(req)
                        }
                        shareDialog.dismissAllowingStateLoss()
                    }

                }
                "bitmap" -> {
                    // Bitmap shares must carry a data URI in content. Without a comma a toast
                    // ("invalid share content") is shown and share returns before the dialog is
                    // created.
                    var firstCommaIndex = shareInfo.content.indexOfFirst { it == ',' }
                    if (firstCommaIndex != -1) {
                        shareDialog.setBlock {
                            if (type == 0 || type == 1) {
                                var firstCommaIndex = shareInfo.content.indexOfFirst { it == ',' }
                                val decode = shareInfo.content.substring(firstCommaIndex + 1)
                                val byteArray = Base64.decode(decode, Base64.DEFAULT)
                                BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)?.let {
                                    val imgObj =
                                        if (it.byteCount / 1048576 > 10)
                                            WXImageObject(qualityCompress(it, 10))
                                        else
                                            WXImageObject(it)
                                    val msg = WXMediaMessage()
                                    msg.mediaObject = imgObj
                                    val thumbBitmap =
                                        Bitmap.createScaledBitmap(it, 120, 120, true)
                                    it.recycle()
                                    msg.thumbData = bmpToByteArray(thumbBitmap)
                                    val req = SendMessageToWX.Req()
                                    req.transaction = buildTransaction("img")
                                    req.message = msg
                                    req.scene = type
                                    MyApp.getInstance().wxApi?.sendReq(req)
                                }
                            }
                            shareDialog.dismissAllowingStateLoss()
                        }
                    } else {
                        SystemUtil.showToast("无效的分享内容")
                        return
                    }
                }
            }
            shareDialog.isCancelable = true
            // Both the isAdded check and the tag lookup keep a second share call from adding
            // another dialog while one is showing.
            if (!shareDialog.isAdded) {
                val trx = supportFragmentManager.beginTransaction()
                if (supportFragmentManager.findFragmentByTag("shareDialog") == null) {
                    trx.add(shareDialog, "shareDialog")
                }
                // Commits at once and is allowed after the state is saved, so a share request that
                // arrives late does not throw.
                trx.commitNowAllowingStateLoss()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        clearWebView()
    }

    private fun clearWebView() {
        ex_webview?.let {
            // Destroying the web view is posted to its queue, so it runs after work already queued
            // on that view.
            it.post {
                it.destroy()
            }
        }
    }

    /**
     * Handles the back key the same way as the navigation back button and always consumes it,
     * either by stepping back in web history or by finishing.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canGoBack && ex_webview.canGoBack()) {  //表示按返回键时的操作
                ex_webview.goBack()   //后退
                return true  //已处理
            } else {
                this.finish()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Sets the JPEG quality to maxSize divided by the bitmap's size in whole MiB. For example,
     * maxSize 10 and 20 MiB give quality 50. The only caller passes bitmaps above 10 MiB, so the
     * quality there stays at 90 or below.
     */
    fun qualityCompress(bmp: Bitmap, maxSize: Int): ByteArray {
        val baos = ByteArrayOutputStream()
        val imgSize = bmp.byteCount / 1048576
        val scale = maxSize.toFloat() / imgSize.toFloat()
        bmp.compress(Bitmap.CompressFormat.JPEG, (scale * 100).toInt(), baos)
        val byteArray = baos.toByteArray()
        try {
            baos.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return byteArray
    }

    /**
     * Encodes as lossless PNG and recycles bmp, so the caller must not use the bitmap afterwards.
     */
    fun bmpToByteArray(bmp: Bitmap): ByteArray {
        val baos = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos)
        bmp.recycle()
        val byteArray = baos.toByteArray()
        try {
            baos.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return byteArray
    }

    /**
     * Makes a transaction id for a WeChat request from the type and the current time in
     * milliseconds, e.g. "img" followed by the millisecond count; a null type gives the time
     * alone.
     */
    fun buildTransaction(type: String?): String {
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_SELECT_FILE) {
            // The chooser result is delivered only if the web view is still waiting for one.
            if (ex_webview.uploadMessage == null) {
                return
            }
            // A cancelled or empty pick is reported as null; otherwise the platform parser turns
            // the result intent into the URI array the page expects.
            if (data?.data == null) {
                ex_webview.uploadMessage?.onReceiveValue(null)
            } else {
                ex_webview.uploadMessage?.onReceiveValue(
                    WebChromeClient.FileChooserParams.parseResult(
                        resultCode,
                        data
                    )
                )
            }
            // Cleared after each answer, so the next chooser request starts with a new callback.
            ex_webview.uploadMessage = null
        }
    }
}
