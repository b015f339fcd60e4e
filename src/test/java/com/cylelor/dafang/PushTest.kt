/*
 * Tests push handling, the launcher badge and the analytics upload under Robolectric. Messages are
 * handed to the push SDK's PushManager as a transmit payload. runPushService then feeds each
 * service intent it started to the app's intent service, which starts activities, sends read
 * receipts and refreshes the message count. Robolectric only queues activity and service starts,
 * so tests drain those queues; started() empties the activity queue, so when it is called matters.
 * Badge checks read the broadcasts the app sent for the maker set through ShadowBuild.
 */
package com.cylelor.dafang

import android.app.ActivityManager
import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import backend.BackendServer.received
import com.cylelor.dafang.biz.badge.BadgeUtil
import com.cylelor.dafang.features.ImageReviewActivity
import com.cylelor.dafang.features.WebViewActivity
import com.cylelor.dafang.home.HomeActivity
import com.cylelor.dafang.persistent.MyPreference
import com.cylelor.dafang.persistent.SavedUser
import com.cylelor.dafang.push.MyGeTuiIntentService
import com.igexin.sdk.PushManager
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

/** Push messages (GeTui stand-in), the launcher badge and the analytics upload. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Read receipt a push sends; its body names the message type.
     */
    private val readPath = "/api/v2/info/readmsgtype"

    @Before
    fun start() = TestBackend.start()

    @After
    fun stop() = TestBackend.stop()

    /** Runs the intents PushManager started through the app's GTIntentService. */
    private fun runPushService() = generateSequence { shadowOf(app).nextStartedService }.forEach {
        // Robolectric does not run started services, so each queued intent goes to a newly created
        // service and is handled on the test thread.
        Robolectric.buildService(MyGeTuiIntentService::class.java, it).create().get().onHandleIntent(it)
    }

    private fun push(type: String, target: String, params: String) {
        // params is embedded as a quoted JSON string, not a nested object, so JSONObject.quote
        // escapes its quotes.
        PushManager.getInstance().deliverTransmitMessage(app, """{"pushType":"$type","targetUrl":"$target","params":${org.json.JSONObject.quote(params)}}""".toByteArray())
        runPushService()
    }

    /**
     * Takes and removes every queued activity start, oldest first.
     */
    private fun started() = generateSequence { shadowOf(app).nextStartedActivity }.toList()

    private fun home() = Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java)).setup().get()

    @Test
    fun pushMessageOpensItsTargetMarksItReadAndRefreshesTheTab() {
        TestBackend.login()
        // Handles the service intents queued so far; the bind request awaited next carries the
        // push client id.
        runPushService()
        TestBackend.idleUntil { received("/api/v2/push/settings/bind").isNotEmpty() }
        assertTrue(received("/api/v2/push/settings/bind")[0].startsWith("{\"clientId\":\""))
        val bar = home().findViewById<ViewGroup>(R.id.btn_container)
        // the server's unread messages and the adviser chats' count (5 + 2), whichever answers first
        TestBackend.idleUntil { bar.getChildAt(2)?.findViewById<TextView>(R.id.tv_msg_tips)?.text == "7" }
        val tips = bar.getChildAt(2).findViewById<TextView>(R.id.tv_msg_tips)
        // Empties the activity queue so the push's start is the only one left for single().
        started()

        val url = "http://preview.crm.example/webapp_v2/static/#/message/system"
        push("1", url, "{\"id\":\"M101\"}")
        val page = started().single()
        assertEquals(WebViewActivity::class.java.name, page.component?.className)
        assertEquals(url, page.getStringExtra("direct_url"))
        assertEquals("{\"id\":\"M101\"}", page.getStringExtra("activity_params"))
        // Marking type 1 read refreshes the tab, whose count goes from 7 to 5.
        TestBackend.idleUntil { tips.text == "5" }
        assertEquals(listOf("{\"msgType\":\"1\"}"), received(readPath))
    }

    @Test
    fun pushBeforeHomeIsKeptForHomeToOpen() {
        TestBackend.login()
        runPushService()
        val target = "dafang://dafang.com/modules/cylelor/image/review"
        // With the saved user cleared the app counts as logged out, so the push below opens the
        // login screen.
        SavedUser.clear()
        push("2", target, "{\"url\":\"a\"}")
        assertEquals(LoginActivity::class.java.name, started().last().component?.className)

        // Only the push process runs: the splash opens; the 小方必应 type gets its fixed params.
        shadowOf(app.getSystemService(ActivityManager::class.java))
            .setProcesses(listOf(ActivityManager.RunningAppProcessInfo(app.packageName + ":pushservice", android.os.Process.myPid(), null)))
        push("XFBY", target, "{\"url\":\"b\"}")
        assertEquals(SplashActivity::class.java.name, started().last().component?.className)
        // The push is kept for later rather than marked read now.
        assertTrue(received(readPath).isEmpty())

        TestBackend.login()
        // Opening home after login opens the kept target.
        home()
        val opened = started().single { it.component?.className == ImageReviewActivity::class.java.name }
        assertEquals("{\"title\":\"小方必应\"}", opened.getStringExtra("activity_params"))
        TestBackend.idleUntil { received(readPath) == listOf("{\"msgType\":\"XFBY\"}") }
        // The kept redirect is cleared once home has opened it.
        assertEquals(null, MyPreference.redrectUrl)
    }

    @Test
    fun badgeShowsTheUnreadCountOnTheMakersLauncher() {
        // A maker whose launcher takes the BADGE_COUNT_UPDATE broadcast.
        ShadowBuild.setManufacturer("samsung")
        TestBackend.login()
        home()
        // one broadcast for each count's answer; the last one carries both (5 + 2)
        fun badge() = shadowOf(app).broadcastIntents.lastOrNull { it.action == "android.intent.action.BADGE_COUNT_UPDATE" }
        TestBackend.idleUntil { badge()?.getIntExtra("badge_count", -1) == 7 }
        val badge = badge()!!
        // The broadcast names SplashActivity as the launcher class.
        assertEquals(SplashActivity::class.java.name, badge.getStringExtra("badge_count_class_name"))
    }

    @Test
    fun badgeIsClampedAndOnlyKnownMakersGetOne() {
        // Both calls broadcast for this maker: 150 is sent as 99 with the badge shown, and -3 as 0
        // with it hidden.
        ShadowBuild.setManufacturer("Sony")
        BadgeUtil.setBadge(150)
        BadgeUtil.setBadge(-3)
        // This maker gets no broadcast, so only the two earlier intents are recorded.
        ShadowBuild.setManufacturer("motorola")
        BadgeUtil.setBadge(7)
        val extra = "com.sonyericsson.home.intent.extra.badge."
        assertEquals(listOf("99" to true, "0" to false),
            shadowOf(app).broadcastIntents.map { it.getStringExtra(extra + "MESSAGE") to it.getBooleanExtra(extra + "SHOW_MESSAGE", false) })
    }

    @Test
    fun recordedScreensAndEventsArePostedInABatch() {
        // Logs in through the form so the login screen and the login event are recorded.
        val login = Robolectric.buildActivity(LoginActivity::class.java, Intent(app, LoginActivity::class.java)).setup()
        login.get().apply {
            findViewById<AppCompatEditText>(R.id.activity_login_user).setText("zhangwei")
            findViewById<AppCompatEditText>(R.id.activity_login_passwd).setText("123456")
            findViewById<AppCompatCheckBox>(R.id.activity_login_check).isChecked = true
            findViewById<TextView>(R.id.activity_login_commit).performClick()
        }
        // The user is stored once the login answer arrives.
        TestBackend.idleUntil { MyPreference.getUser() != null }
        login.pause().stop().destroy()

        // The queue is posted once a minute while someone is logged in.
        fun sent() = received("/api/v2/eventdata/batch").flatMap { b -> JSONArray(b).let { a -> (0 until a.length()).map { a.getJSONObject(it) } } }
        // The 75000 passed here exceeds the one-minute interval; scene records carry no eventId,
        // which tells them apart from events.
        TestBackend.idleUntil(75000) { sent().any { it.isNull("eventId") && it.getString("sceneId") == "/modules/login" } }
        // The login event's request content includes the user name typed into the form.
        assertTrue(sent().any { it.optString("eventId") == "login" && it.getString("sceneId") == "/modules/login" && it.getString("reqContent").contains("zhangwei") })
    }
}
