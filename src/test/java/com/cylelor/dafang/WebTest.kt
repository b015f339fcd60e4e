/*
 * Exercises the web screen and the native screens around it against the local backend. It covers
 * loading a page with its headers, and the bridge objects the page's script calls: checks,
 * storage, analytics, loading, the navigation bar, activities, errors, sharing, saving and
 * calendar. It also covers the web tab on home, the image, PDF and QR code screens, and deep
 * links. Bridge objects are taken from the shadow WebView by their registered names and called
 * directly, as a page's script would, and then the main looper is idled so the UI work they post
 * runs. Robolectric's clock is advanced for timeouts, while downloads that run on other threads
 * are waited for in real time through TestBackend.idleUntil or pass. Calendars stands in for the
 * system calendar provider so reminder rows can be read back.
 */
package com.cylelor.dafang

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.calnonex.slothrestme.SlothGson
import com.cylelor.dafang.biz.home.scan.KaiHuScannerActivity
import com.cylelor.dafang.features.ExportActivity
import com.cylelor.dafang.features.ImageReviewActivity
import com.cylelor.dafang.features.PDFViewActivity
import com.cylelor.dafang.features.WebViewActivity
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.models.Batch
import com.cylelor.dafang.networks.responses.RespTabBar
import com.cylelor.dafang.persistent.MyPreference
import com.cylelor.dafang.persistent.SavedUser
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.SystemUtil
import com.cylelor.dafang.utils.analysis.AnalyzeUtils
import com.cylelor.dafang.webviews.JSActivityMapping
import com.cylelor.dafang.webviews.JSAnalyzeMapping
import com.cylelor.dafang.webviews.JSCalendarMapping
import com.cylelor.dafang.webviews.JSCheckNativeFunctionMapping
import com.cylelor.dafang.webviews.JSErrorMapping
import com.cylelor.dafang.webviews.JSFileSaveMapping
import com.cylelor.dafang.webviews.JSImageSaveMapping
import com.cylelor.dafang.webviews.JSLoadingMapping
import com.cylelor.dafang.webviews.JSNavigationBarMapping
import com.cylelor.dafang.webviews.JSShareMapping
import com.cylelor.dafang.webviews.JSStorageMapping
import com.cylelor.dafang.widget.ErrorFragment
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.BitMatrix
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.decoder.Decoder
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URLEncoder
import java.time.Duration
import java.util.Base64
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class WebTest : ScreenTest() {
    /**
     * The page URL ends in a # part, and the first test shows that the whole of it, # part
     * included, is what the web view loads.
     */
    private val page = "http://preview.crm.example/webapp_v2/static/#/mot"
    /**
     * The d parameter is left unencoded. As the tests below check, t becomes the bar title, c the
     * bar colour, and m=1 the watermark.
     */
    private val route = "dafang://dafang.com/features/activity/webview?t=MOT&n=1&b=1&c=1E2A4A&m=1&d=$page"

    @Before
    fun storage() {
        ShadowEnvironment.addExternalDir("sd") // external storage, for the app's media folder
    }

    /**
     * Moves the main looper's clock ahead by millis and runs whatever falls due; with 0 it runs
     * only what is already due.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    private fun next(): Intent? = shadowOf(app).nextStartedActivity
    /**
     * Routes the URL, starts the resulting intent as the given class, then runs the main looper
     * work already queued.
     */
    private fun <T : Activity> open(type: Class<T>, url: String, params: String? = null) = start(type, open(url, params)).also { idle() }
    private fun openWeb() = open(WebViewActivity::class.java, route)
    /**
     * Tries one web view id, then the other, and the home tab test relies on the page's view being
     * found under one of the two.
     */
    private fun web(a: Activity): WebView = a.findViewById(R.id.ex_webview) ?: a.findViewById(R.id.fex_webview)
    @Suppress("UNCHECKED_CAST")
    private fun <T> js(a: Activity, name: String) = shadowOf(web(a)).getJavascriptInterface(name) as T
    /**
     * A dialog counts as shown while its fragment is found and added; once dismissed, it is either
     * gone or no longer added.
     */
    private fun shown(a: FragmentActivity, tag: String) = a.supportFragmentManager.findFragmentByTag(tag)?.isAdded == true
    /**
     * The error view counts as shown when any ErrorFragment is added, whatever its tag.
     */
    private fun errorShown(a: FragmentActivity) = a.supportFragmentManager.fragments.any { it is ErrorFragment && it.isAdded }
    /**
     * A minimal main-frame GET for a URL, enough for the web client to tell the page itself from
     * its sub-resources.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun webPageLoadsWithTheTokenShowsLoadStatesAndGoesBack() {
        // Only create runs at first, so the load done on creation can be checked before resume
        // sends anything else to the page.
        val screen = Robolectric.buildActivity(WebViewActivity::class.java, open(route)).create()
        val a = screen.get()
        val web = web(a)
        val shadow = shadowOf(web)
        assertEquals(page, shadow.lastLoadedUrl)
        // The first load carries the saved token and the device id as extra headers.
        assertEquals(SavedUser.get()!!.token, shadow.lastAdditionalHttpHeaders["token"])
        assertEquals(SystemUtil.idfv(), shadow.lastAdditionalHttpHeaders["idfv"])
        // another host gets neither the token and device id nor the location; the app's own host gets the location
        web.loadUrl("https://h5.example/next")
        // A load on a foreign host sends an empty header map.
        assertEquals(emptyMap<String, String>(), shadow.lastAdditionalHttpHeaders)
        val allowed = mutableMapOf<String, Boolean>()
        for (origin in listOf("http://preview.crm.example", "https://h5.example"))
            // Each origin's answer is recorded as the geolocation callback gives it.
            shadow.webChromeClient.onGeolocationPermissionsShowPrompt(origin) { o, allow, _ -> allowed[o] = allow }
        assertEquals(mapOf("http://preview.crm.example" to true, "https://h5.example" to false), allowed)
        // Allowing the app's own host also asks the phone for location permission, which shows up
        // as a started permission request.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next()?.action) // the phone's location permission
        screen.start().postCreate(null).resume().visible()
        idle()
        // Resuming calls the page's onForeground, which becomes the last URL the view loaded.
        assertEquals("javascript:onForeground()", shadow.lastLoadedUrl)
        assertEquals("MOT", a.findViewById<TextView>(R.id.nav_title).text)
        assertTrue(a.findViewById<View>(R.id.nav_back).visibility == View.VISIBLE)
        // c=1E2A4A becomes the opaque colour 0xFF1E2A4A on the bar's background.
        assertEquals(0xFF1E2A4A.toInt(), (a.findViewById<View>(R.id.nav).background as ColorDrawable).color)
        // With m=1 the watermark layer is visible and has a bitmap background.
        assertTrue(a.findViewById<View>(R.id.fl_web_mark).let { it.visibility == View.VISIBLE && it.background is BitmapDrawable })
        // The loading dialog is already up before the page reports anything.
        assertTrue(shown(a, "loadingDialog"))

        val client = shadow.webViewClient
        client.onPageStarted(web, page, null)
        client.onPageFinished(web, page)
        // After the page reports finished, half a second of looper time is enough for the loading
        // dialog to close.
        idle(500)
        assertFalse(shown(a, "loadingDialog"))

        // no answer within 30 s: the error view, whose retry reloads
        client.onPageStarted(web, page, null)
        // Only the looper clock moves, so the 30 s timeout passes at once in real time.
        idle(30000)
        assertTrue(errorShown(a))
        a.findViewById<View>(R.id.retry_btn).performClick()
        // Retry asks the web view to reload exactly once.
        assertEquals(1, shadow.reloadInvocations)

        // a failing sub-resource is no page error; the page answering 401 sends the user to login
        client.onPageStarted(web, page, null)
        val unauthorized = WebResourceResponse("text/html", "utf-8", 401, "Unauthorized", emptyMap(), null)
        client.onReceivedHttpError(web, request("http://preview.crm.example/static/app.js"), unauthorized)
        assertNull(next())
        client.onReceivedHttpError(web, request(page), unauthorized)
        assertEquals(LoginActivity::class.java.name, next()?.component?.className)

        // back walks the page history until the page turns that off
        shadow.setCanGoBack(true)
        // While the view can go back, the back button steps its history and the screen stays open.
        a.findViewById<View>(R.id.nav_back).performClick()
        assertEquals(1, shadow.goBackInvocations)
        assertFalse(a.isFinishing)
        // The page turns back-stepping off with the string "false". After that the back key closes
        // the screen, and goBack is not called again.
        js<JSNavigationBarMapping>(a, "nativeNavigationBar").setCanGoBack("false")
        idle()
        a.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(1, shadow.goBackInvocations)
        assertTrue(a.isFinishing)
        // This controller was built by hand, so the test ends it itself: ScreenTest's teardown
        // only ends screens started through start.
        screen.pause().stop().destroy()
    }

    @Test
    fun bridgeChecksStoresAnalyzesAndShowsLoading() {
        val a = openWeb()
        val check = js<JSCheckNativeFunctionMapping>(a, "nativeCheck")
        // nativeCheck answers whether a bridge object offers a method, and hide is not one of the
        // share methods.
        assertTrue(check.check("nativeShare", "show") && check.check("nativeStorage", "remove"))
        assertFalse(check.check("nativeShare", "hide"))

        val storage = js<JSStorageMapping>(a, "nativeStorage")
        storage.set("""{"key":"h5_fav","value":"006001"}""")
        // This call's JSON is cut off and the next one has no key, so neither changes h5_fav, as
        // the read below shows.
        storage.set("""{"key":"h5_fav","value":"bad""")
        storage.set("""{"value":"no key"}""")
        assertEquals("006001", storage.get("h5_fav"))
        // The token key reads back as the saved user's token, though the page never set it.
        assertEquals(SavedUser.get()!!.token, storage.get("token"))
        storage.remove("h5_fav")
        // A removed key reads back as an empty string, not null.
        assertEquals("", storage.get("h5_fav"))

        // each page event is queued once with its own id and content; the screen's batch stays as it was
        val screenEvent = a.batch?.eventId to a.batch?.reqContent
        js<JSAnalyzeMapping>(a, "nativeAnalyze").analyze("""{"eventId":"Fund001","reqContent":"006001"}""")
        js<JSAnalyzeMapping>(a, "nativeAnalyze").analyze("""{"eventId":"Fund002","reqContent":"006002"}""")
        // Reads AnalyzeUtils' private upload queue by reflection, and its two newest entries must
        // be the page's events in the order sent.
        val queued = AnalyzeUtils::class.java.getDeclaredField("upload").apply { isAccessible = true }.get(AnalyzeUtils.instance) as List<Batch>
        assertEquals(listOf("Fund001" to "006001", "Fund002" to "006002"), queued.takeLast(2).map { it.eventId to it.reqContent })
        assertEquals(screenEvent, a.batch?.eventId to a.batch?.reqContent)

        val loading = js<JSLoadingMapping>(a, "nativeLoading")
        loading.showLoading("false")
        idle(500)
        assertFalse(shown(a, "loadingDialog"))
        // Only the exact lowercase "true" opens the dialog: both "false" and "TRUE" leave it
        // closed.
        loading.showLoading("TRUE")
        idle()
        assertFalse(shown(a, "loadingDialog"))
        loading.showLoading("true")
        idle()
        assertTrue(shown(a, "loadingDialog"))
    }

    @Test
    fun bridgeSetsUpTheNavigationBarAndItsMenus() {
        val a = openWeb()
        val nav = js<JSNavigationBarMapping>(a, "nativeNavigationBar")
        // "false" hides the back button, as checked below.
        nav.back("false")
        nav.setTitle("基金详情")
        nav.setColor("FFD54F")
        // "navy" is not a hex colour and leaves FFD54F in place, as the bar colour check below
        // shows.
        nav.setColor("navy")
        nav.setStartMenu("""{"visible":"1","module":"search","url":"dafang://dafang.com/modules/cylelor/image/review","params":{"url":"http://preview.crm.example/static/img/a.png"}}""")
        nav.setMiddleMenu("""{"visible":"1","module":"weibo","url":"https://h5.example/w"}""")
        nav.setEndMenu("""{"visible":"1","module":"khsh_select"}""")
        // A cut-off middle menu JSON is dropped without throwing, and the checks below still see
        // the earlier settings.
        nav.setMiddleMenu("""{"visible":"1",""")
        idle()
        assertEquals(View.GONE, a.findViewById<View>(R.id.nav_back).visibility)
        val title = a.findViewById<TextView>(R.id.nav_title)
        assertEquals("基金详情", title.text)
        assertEquals(0xFFFFD54F.toInt(), (a.findViewById<View>(R.id.nav).background as ColorDrawable).color)
        // With this bar colour, the title is drawn in the app's dark colour.
        assertEquals(ContextCompat.getColor(a, R.color.dark), title.currentTextColor)
        assertEquals(View.GONE, a.findViewById<View>(R.id.nav_add).visibility)

        // The start menu routes its url with its params, so the image URL reaches the image viewer
        // inside activity_params.
        a.findViewById<View>(R.id.nav_search).performClick()
        val review = next()!!
        assertEquals(ImageReviewActivity::class.java.name, review.component?.className)
        assertEquals("http://preview.crm.example/static/img/a.png", JSONObject(review.getStringExtra("activity_params")!!).getString("url"))
        a.findViewById<View>(R.id.nav_litter_c).performClick()
        // This button's answer is to make the page run showDialog.
        assertEquals("javascript:showDialog()", shadowOf(web(a)).lastLoadedUrl)

        // "false" hides the whole bar, and a null title clears the title text to an empty string.
        nav.show("false")
        nav.setTitle(null)
        idle()
        assertEquals(View.GONE, a.findViewById<View>(R.id.nav).visibility)
        assertEquals("", title.text)
    }

    @Test
    fun bridgeStartsAndFinishesActivitiesAndReportsErrors() {
        val a = openWeb()
        val activity = js<JSActivityMapping>(a, "nativeActivity")
        // An https url opens in a web screen, with params passed on as a JSON string.
        activity.start("""{"url":"https://h5.example/next","params":{"id":"7"}}""")
        idle()
        val started = next()!!
        assertEquals("https://h5.example/next", started.getStringExtra("direct_url"))
        assertEquals("""{"id":"7"}""", started.getStringExtra("activity_params"))
        activity.start("""{"url":"ftp://h5.example/f"}""")
        activity.start("""{"url":""")
        idle()
        // Neither the ftp url nor the cut-off JSON started anything.
        assertNull(next())

        val error = js<JSErrorMapping>(a, "nativeError")
        error.error("""{"message":"no code"}""")
        error.error("{bad")
        idle()
        // An error without a code and unreadable JSON both leave the page as it is.
        assertFalse(errorShown(a))
        error.error("""{"code":"500","message":"服务异常"}""")
        idle()
        // An error with a code such as 500 shows the error view.
        assertTrue(errorShown(a))
        error.error(null)
        idle()
        // A null error sends the user to login.
        assertEquals(LoginActivity::class.java.name, next()?.component?.className)

        activity.finish()
        idle()
        // The page can close its own screen.
        assertTrue(a.isFinishing)
    }

    @Test
    fun webTabLoadsItsRedirectWithTheToken() {
        // The redirect is URL-encoded so that the page's # and path stay inside the parameter.
        val paths = listOf("/tab/work", "/web/dynamic?redirect=" + URLEncoder.encode(page, "utf-8"))
        val bar = RespTabBar().apply {
            info.tabbars = paths.map { p -> RespTabBar.Tab().apply { title = p; direct = "dafang://dafang.com$p"; default_color = "999999"; select_color = "FF3015" } }
        }
        val home = openHome(SlothGson.toJson(mapOf("tabbar" to SlothGson.toJson(bar))))
        // Button 1 is the web tab, and it loads the decoded redirect.
        home.findViewById<ViewGroup>(R.id.btn_container).getChildAt(1).performClick()
        idle()
        val web = web(home)
        assertEquals(page, shadowOf(web).lastLoadedUrl)
        assertEquals(SavedUser.get()!!.token, shadowOf(web).lastAdditionalHttpHeaders["token"])

        val check = js<JSCheckNativeFunctionMapping>(home, "nativeCheck")
        assertTrue(check.check("nativeActivity", "start"))
        // Inside the tab the page offers start but not share, while on the web screen it offers
        // share.
        assertFalse(check.check("nativeShare", "show"))
        js<JSActivityMapping>(home, "nativeActivity").start("""{"url":"https://h5.example/next","params":{"id":"7"}}""")
        idle()
        assertEquals("""{"id":"7"}""", next()?.getStringExtra("activity_params"))
        js<JSErrorMapping>(home, "nativeError").error("""{"code":"401"}""")
        idle()
        assertEquals(LoginActivity::class.java.name, next()?.component?.className)
        // Code 401 opens login without showing the error view.
        assertFalse(errorShown(home))
        shadowOf(web).webViewClient.onPageStarted(web, page, null)
        idle(30000)
        // A page that never finishes still shows the error view in the tab after 30 s.
        assertTrue(errorShown(home))
    }

    @Test
    fun shareOpensTheDialogAndSendsToWeChat() {
        val a = openWeb()
        val share = js<JSShareMapping>(a, "nativeShare")
        // A link share opens the share dialog, and picking the friend target closes it.
        share.show("""{"type":"link","url":"https://h5.example/s","title":"基金","content":"稳健增长","icon":""}""")
        idle()
        val dialog = dialog(a, "shareDialog")!!
        dialog.requireView().findViewById<View>(R.id.share_friend).performClick()
        idle()
        assertFalse(dialog.isAdded)
        // WeChat is not installed here: the SDK turns the request down
        assertFalse(MyApp.getInstance().wxApi!!.isWXAppInstalled)

        share.show("""{"type":"bitmap","content":"no image"}""")
        idle()
        // A bitmap share without an image is refused with a toast, and no dialog opens.
        assertEquals("无效的分享内容", ShadowToast.getTextOfLatestToast())
        assertFalse(shown(a, "shareDialog"))
    }

    @Test
    fun pageImagesAndFilesAreSavedToTheMediaFolder() {
        val a = openWeb()
        val media = SystemUtil.getMediaPath()!!
        // An 8 pixel wide PNG is built in memory and passed to the bridge as a base64 data URL.
        val png = ByteArrayOutputStream().also { ImageIO.write(java.awt.image.BufferedImage(8, 8, 1), "png", it) }.toByteArray()
        js<JSImageSaveMapping>(a, "nativeImageSave").save("data:image/png;base64," + Base64.getEncoder().encodeToString(png))
        // A data URL is saved as a .jpeg in the media folder and reported to the media scanner,
        // and exactly one such path must exist.
        val jpeg = ShadowMediaScannerConnection.getSavedPaths().single { it.startsWith(media.path) && it.endsWith(".jpeg") }
        // The saved image keeps the original's width of 8.
        assertEquals(8, ImageIO.read(File(jpeg)).width)

        // URL saves keep the file name from the URL and run on other threads, so the wait below
        // holds until both paths have been scanned.
        js<JSImageSaveMapping>(a, "nativeImageSave").save("http://preview.crm.example/static/file/poster-60x80.png")
        js<JSFileSaveMapping>(a, "nativeFileSave").save("http://preview.crm.example/static/file/fund-report.pdf")
        val image = File(media, "poster-60x80.png")
        val pdf = File(media, "fund-report.pdf")
        TestBackend.idleUntil { ShadowMediaScannerConnection.getSavedPaths().containsAll(listOf(image.path, pdf.path)) }
        assertEquals(60, ImageIO.read(image).width)
        // A PDF file begins with %PDF, so the body written is the document itself.
        assertTrue(pdf.readText().startsWith("%PDF"))

        // a file on another host is asked for without the token, so that host's server refuses it
        js<JSFileSaveMapping>(a, "nativeFileSave").save("http://cdn.example/static/file/elsewhere.pdf")
        TestBackend.idleUntil { BackendServer.received("/static/file/elsewhere.pdf").isNotEmpty() }
        // The request did arrive, and a further second shows that no file is written for the
        // refused answer.
        pass(1000)
        assertFalse(File(media, "elsewhere.pdf").exists())

        // signed out, nothing is fetched: login opens
        SavedUser.clear()
        js<JSFileSaveMapping>(a, "nativeFileSave").save("http://preview.crm.example/static/file/other.pdf")
        assertEquals(LoginActivity::class.java.name, next()?.component?.className)
        assertTrue(BackendServer.received("/static/file/other.pdf").isEmpty())
    }

    /** The phone's calendar provider: rows per table (calendars, events, reminders). */
    class Calendars : ContentProvider() {
        val rows = mutableMapOf<String, MutableList<ContentValues>>()
        /**
         * One counter serves all tables and starts at 1, so every insert gets a new id.
         */
        private var id = 0L
        /**
         * A table is created empty the first time its segment is used.
         */
        fun table(uri: Uri) = rows.getOrPut(uri.pathSegments[0]) { mutableListOf() }
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        /**
         * Update changes nothing and reports zero rows, so the edited title below must come from
         * rows being deleted and inserted.
         */
        override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<out String>?) = 0
        /**
         * Drops any query from the URI and appends the next id. It stores a copy of the values
         * with that _id, so the returned URI and the row share the id.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri =
            ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), ++id).also { table(uri).add(ContentValues(values).apply { put("_id", id) }) }
        /**
         * Removes the row whose _id matches the id at the end of the URI, from the table named by
         * its first segment.
         */
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = if (table(uri).removeIf { it.getAsLong("_id") == ContentUris.parseId(uri) }) 1 else 0
        /**
         * Returns only the _id column of every row in the table, ignoring projection, selection
         * and order.
         */
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(arrayOf("_id")).apply { table(uri).forEach { addRow(arrayOf(it.get("_id"))) } }
    }

    @Test
    fun calendarRemindersAreAddedEditedAndDeleted() {
        // Registers the provider under the calendar authority, so the app's calendar reads and
        // writes land here.
        val calendars = Robolectric.setupContentProvider(Calendars::class.java, "com.android.calendar")
        val a = openWeb()
        val calendar = js<JSCalendarMapping>(a, "nativeCalendar")
        fun set(action: String, title: String) {
            calendar.setCalendar("""{"action":"$action","timerId":"ipo-787379","title":"$title","content":"华光新材申购","timeStamp":"1719536400000"}""")
            // Each call asks for permissions first, and the request is answered right away.
            val asked = shadowOf(a).lastRequestedPermission
            // An array of zeros grants every permission asked for, since PERMISSION_GRANTED is 0.
            a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        }
        set("add", "新股申购")
        // A single calendar row exists, so the app creates its calendar once.
        assertEquals("boohee", calendars.rows["calendars"]!!.single().getAsString("name"))
        val event = calendars.rows["events"]!!.single()
        // The event starts at the page's timeStamp, taken as milliseconds.
        assertEquals("新股申购" to 1719536400000L, event.getAsString("title") to event.getAsLong("dtstart"))
        // The reminder points at the event through the event's _id.
        assertEquals(event.getAsLong("_id"), calendars.rows["reminders"]!!.single().getAsLong("event_id"))
        // The event's id is kept under the timer id, so later edits and deletes can find it.
        assertEquals(event.getAsString("_id"), MyPreference.get("ipo-787379"))

        set("edit", "新股申购提醒")
        assertEquals("新股申购提醒", calendars.rows["events"]!!.single().getAsString("title"))
        set("delete", "")
        // Deleting leaves no events.
        assertTrue(calendars.rows["events"]!!.isEmpty())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the app start runs it
    fun imageViewerShowsTheImageAndClosesOnTap() {
        // The image URL reaches the viewer through the route params. The viewer loads it on
        // another thread, hence the real-time wait below.
        val a = open(ImageReviewActivity::class.java, RestConstants.nativeModuleURL(RouterUtil.ROUTER_ACTIVITY_IMAGE_REVIEW),
            """{"url":"http://preview.crm.example/static/img/poster-300x900.png"}""")
        val image = a.findViewById<SubsamplingScaleImageView>(R.id.image_preview)
        TestBackend.idleUntil { image.hasImage() }
        image.performClick()
        // A tap on the image closes the viewer.
        assertTrue(a.isFinishing)
    }

    @Test
    fun pdfViewerDownloadsWithTheTokenUnderTheWatermark() {
        val url = "http://preview.crm.example/static/file/fund-q2.pdf"
        val a = open(PDFViewActivity::class.java, RestConstants.nativeModuleURL(RouterUtil.ROUTER_ACTIVITY_PDF_VIEWER),
            """{"title":"基金季报","url":"$url","waterMark":"1"}""")
        val file = File(SystemUtil.getFilePath(), "fund-q2.pdf")
        // The file counts as complete once it ends with the %%EOF trailer line, so a half-written
        // file is not read.
        TestBackend.idleUntil { file.exists() && file.readText().endsWith("%%EOF\n") }
        idle()
        assertTrue(file.readText().startsWith("%PDF"))
        assertEquals("基金季报", a.findViewById<TextView>(R.id.pdf_view).text)
        assertTrue(a.findViewById<View>(R.id.fl_pdf_mark).let { it.visibility == View.VISIBLE && it.background is BitmapDrawable })
        // The screen's analytics batch records the URL in its URL-encoded form.
        assertEquals(URLEncoder.encode(url, "utf8"), a.batch?.reqContent)
        a.findViewById<View>(R.id.pdf_back).performClick()
        assertTrue(a.isFinishing)
    }

    @Test
    fun pdfViewerKeepsNoErrorAnswerAndEndsItsSpinner() {
        val route = RestConstants.nativeModuleURL(RouterUtil.ROUTER_ACTIVITY_PDF_VIEWER)
        // This path is missing on the backend, so the download gets an error answer.
        val missing = open(PDFViewActivity::class.java, route, """{"title":"基金季报","url":"http://preview.crm.example/static/none/q.pdf"}""")
        TestBackend.idleUntil { BackendServer.received("/static/none/q.pdf").isNotEmpty() }
        pass(1000)
        // No file is kept for the error answer.
        assertFalse(File(SystemUtil.getFilePath(), "q.pdf").exists())
        assertFalse(shown(missing, "loadingDialog"))

        // on another host, the download goes without the token, and that host's server refuses it
        open(PDFViewActivity::class.java, route, """{"title":"基金季报","url":"http://cdn.example/static/file/q3.pdf"}""")
        TestBackend.idleUntil { BackendServer.received("/static/file/q3.pdf").isNotEmpty() }
        pass(1000)
        assertFalse(File(SystemUtil.getFilePath(), "q3.pdf").exists())

        // An empty url sends no request and still ends the spinner within 600 ms.
        val empty = open(PDFViewActivity::class.java, route, """{"title":"基金季报","url":""}""")
        idle(600)
        assertFalse(shown(empty, "loadingDialog"))
    }

    @Test
    fun aClosedScannerLeavesTheTypeChoiceToTheOpenOne() {
        val route = RestConstants.nativeModuleURL(RouterUtil.ROUTER_ACTIVITY_SAO_MA_KAI_HU)
        // A first scanner is fully opened and closed before the second one, so anything it leaves
        // behind must not take the second one's choice.
        Robolectric.buildActivity(KaiHuScannerActivity::class.java, open(route)).setup().pause().stop().destroy()
        val a = open(KaiHuScannerActivity::class.java, route)
        // The type tab ends in (2) once the backend's two styles have loaded.
        TestBackend.idleUntil { a.findViewById<TextView>(R.id.tv_specific).text.endsWith("(2)") }
        a.findViewById<View>(R.id.ll_change_type).performClick()
        idle()
        // Position 1 is the second style, QR2.
        dialog(a, "scanSpecificDialog")!!.requireView().findViewById<RecyclerView>(R.id.rv_scan_dialog).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
        assertFalse(shown(a, "scanSpecificDialog"))
        // The choice is stored in preferences, and the stored text holds the chosen style's id.
        assertTrue(MyPreference.get("scan_qrcode_specific_id").contains("\"QR2\""))
    }

    @Test
    fun deepLinksOpenTheirPageOrWaitForLogin() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("dafang://dafang.com/modules/cylelor/export?w=1&t=MOT&d=$page"))
        // The manifest resolves the export link to ExportActivity.
        assertEquals(ExportActivity::class.java.name, app.packageManager.resolveActivity(link, 0)?.activityInfo?.name)
        // With a user saved, the export screen forwards at once and finishes during create.
        assertTrue(Robolectric.buildActivity(ExportActivity::class.java, link).create().get().isFinishing)
        val web = next()!!
        assertEquals(WebViewActivity::class.java.name, web.component?.className)
        // The link's d gives the web screen's URL and t gives its title.
        assertEquals(page to "MOT", web.getStringExtra("direct_url") to web.getStringExtra("navigation_title"))

        SavedUser.clear()
        // Signed out, the link goes to the splash instead of the page.
        Robolectric.buildActivity(ExportActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("dafang://dafang.com/modules/cylelor/export?d=/modules/kaihu/saoma"))).create()
        assertEquals(SplashActivity::class.java.name, next()?.component?.className)
        // The target is kept for after login, made absolute with the dafang host.
        assertEquals("dafang://dafang.com/modules/kaihu/saoma", MyPreference.redrectUrl)
        MyPreference.redrectUrl = null
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi") // the logo is scaled by exactly 1 there
    fun accountQrCodeShowsChangesTypeAndSaves() {
        val a = open(KaiHuScannerActivity::class.java, RestConstants.nativeModuleURL(RouterUtil.ROUTER_ACTIVITY_SAO_MA_KAI_HU))
        val tab = a.findViewById<TextView>(R.id.tv_specific)
        TestBackend.idleUntil { tab.text.endsWith("(2)") }
        // The shown code is read back from its pixels with ZXing, and it must hold the user's
        // qrcode value.
        val qr = (a.findViewById<ImageView>(R.id.act_kaihu_qrcode).drawable as BitmapDrawable).bitmap
        val pixels = IntArray(qr.width * qr.height).also { qr.getPixels(it, 0, qr.width, 0, 0, qr.width, qr.height) }
        val text = MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(qr.width, qr.height, pixels)))).text
        assertEquals(SavedUser.get()!!.info!!.qrcode, text)

        // the gradient style (its colours) draws, then the graphic one
        for (style in listOf("QR1", "QR2")) {
            a.findViewById<View>(R.id.ll_change_type).performClick()
            idle()
            val rows = dialog(a, "scanSpecificDialog")!!.requireView().findViewById<RecyclerView>(R.id.rv_scan_dialog)
            assertEquals(2, rows.adapter!!.itemCount)
            // style.last() - '1' gives 0 for QR1 and 1 for QR2, the row to click.
            rows.findViewHolderForAdapterPosition(style.last() - '1')!!.itemView.performClick()
            idle()
            assertFalse(shown(a, "scanSpecificDialog"))
            assertTrue(MyPreference.get("scan_qrcode_specific_id").contains("\"$style\""))
            assertTrue(a.findViewById<ImageView>(R.id.iv_specific_2).drawable is BitmapDrawable)
            if (style == "QR2") { // the graphic code's modules, read at the centres of its 33-module grid (9 px, drawn ×4), decode
                val art = (a.findViewById<ImageView>(R.id.iv_specific_2).drawable as BitmapDrawable).bitmap
                // Module x is sampled at pixel (9x + 5) × 4, so module 2 is read at 92. A pixel
                // that is mostly opaque with red under 128 counts as a dark module.
                val modules = BitMatrix(33).apply { for (x in 0 until 33) for (y in 0 until 33) art.getPixel((9 * x + 5) * 4, (9 * y + 5) * 4).let { if (Color.alpha(it) > 128 && Color.red(it) < 128) set(x, y) } }
                assertEquals(SavedUser.get()!!.info!!.qrcode, Decoder().decode(modules).text)
            }
            // shown, the code fits its panel: the style switch below it stays on the screen
            a.findViewById<View>(R.id.tab_specific).performClick()
            frame()
            val change = a.findViewById<View>(R.id.ll_change_type)
            // The switch's bottom edge in window coordinates must not go past the window's height.
            assertTrue(change.height > 0 && IntArray(2).also { change.getLocationInWindow(it) }[1] + change.height <= a.window.decorView.height)
        }

        a.findViewById<View>(R.id.kaihu_save).performClick()
        // Saving writes this jpg to the media folder.
        val saved = File(SystemUtil.getMediaPath(), "dafang_qrcode.jpg")
        // The saved file is not empty and is reported to the media scanner.
        assertTrue(saved.length() > 0 && saved.path in ShadowMediaScannerConnection.getSavedPaths())
    }
}
