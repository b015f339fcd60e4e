/*
 * Drives the app's opening screens against the local backend: the splash with its ad download and
 * guide, the guide and ad screens, login with its form checks, home's tab bar built from the
 * server's answer, and logging out, including a server that no longer accepts the stored token.
 * Each test starts from ScreenTest's setup, which starts a fresh backend and logs in, so opening
 * the login screen first finds a saved user that it then ends. Screens are opened by route. The
 * tests then run the main looper until the expected next activity, dialog text or view state shows
 * up, and they check what the backend recorded as received.
 */
package com.cylelor.dafang

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.BackendServer
import com.calnonex.slothrestme.SlothClient
import com.cylelor.dafang.features.AdActivity
import com.cylelor.dafang.features.NewVersionActivity
import com.cylelor.dafang.home.HomeActivity
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.persistent.MyPreference
import com.cylelor.dafang.persistent.SavedUser
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.SystemUtil
import com.cylelor.dafang.widget.tabbar.HomeTabBarButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.ServerSocket

/** The start of the app against the backend stand-in: splash, ad, new-version guide, login, home, log out. */
@RunWith(RobolectricTestRunner::class)
class StartTest : ScreenTest() {
    /**
     * The path the login form posts to, and the tests read the bodies the backend received there.
     */
    private val loginPath = "/api/v2/auth/login"

    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> screen(path: String): T = open(RestConstants.nativeModuleURL(path)).let { start(Class.forName(it.component!!.className) as Class<T>, it) }

    /**
     * Starts the splash with a plain explicit intent rather than a route.
     */
    private fun splash() = start(SplashActivity::class.java, Intent(app, SplashActivity::class.java))

    private fun message(activity: FragmentActivity): String {
        // Waits until the message dialog has a view, then reads its content text; reading at once
        // could find a dialog that is not yet shown.
        return dialogView(activity, "messageDialog").findViewById<TextView>(R.id.dialog_message_content).text.toString()
    }

    /**
     * Waits until the tab bar is visible, which the tests take as the tabs being ready to click.
     */
    private fun home() = openHome().also { home -> until { home.findViewById<View>(R.id.tabbar).visibility == View.VISIBLE } }

    /**
     * Every child of the button container is cast to HomeTabBarButton, so any other child type
     * fails the cast.
     */
    private fun tabs(home: HomeActivity) = home.findViewById<ViewGroup>(R.id.btn_container).let { bar -> (0 until bar.childCount).map { bar.getChildAt(it) as HomeTabBarButton } }

    @Test
    fun splashCachesTheAdThenOpensTheGuideTheAdOrLogin() {
        // a new install: the guide of this version is not seen yet, no ad cached
        val first = splash()
        // Waits until the splash has stored the ad's file name, and the next line checks that a
        // non-empty file of that name exists in the media folder.
        until { MyPreference.adUrl == "launch-720x1280.png" }
        assertTrue(File(SystemUtil.getMediaPath()!!, MyPreference.adUrl).length() > 0)
        // With this version's guide not yet seen, the guide opens rather than the ad, and the
        // splash is not finishing.
        assertEquals(NewVersionActivity::class.java.name, opened())
        assertFalse(first.isFinishing)

        // the guide seen: the cached ad is shown, not fetched again, and the splash closes
        MyPreference.isNewVersion = 0
        // The guide is now marked as seen and an ad is cached, so this splash shows the ad.
        val again = splash()
        assertEquals(AdActivity::class.java.name, opened())
        until { again.isFinishing }
        // Two launch requests, one per splash, but only one image request: the second splash used
        // the cached file instead of downloading again.
        assertEquals(2, BackendServer.received("/api/v2/common/launch").size)
        assertEquals(1, BackendServer.received("/static/img/launch-720x1280.png").size)

        // an ad image the server does not have is not cached: login
        MyPreference.adUrl = ""
        // Points the launch answer at an image path the backend does not have, so that download
        // fails.
        TestBackend.store { it.getAsJsonObject("routes").getAsJsonObject("crm GET /api/v2/common/launch").getAsJsonObject("body").addProperty("info", "http://preview.crm.example/static/none/ad.png") }
        splash()
        assertEquals(LoginActivity::class.java.name, opened())
        // The missing image was asked for once, and after the failure no ad name is kept.
        assertEquals(1, BackendServer.received("/static/none/ad.png").size)
        assertEquals("", MyPreference.adUrl)

        // no ad cached and no answer from the server: login
        System.setProperty("http.proxyPort", ServerSocket(0).use { it.localPort }.toString())
        // The proxy port was just moved to a closed port, so the launch request fails and, with no
        // ad cached, the splash falls back to login.
        splash()
        assertEquals(LoginActivity::class.java.name, opened())
    }

    @Test
    fun guideAndAdLeadToLogin() {
        val guide = screen<NewVersionActivity>(RouterUtil.ROUTER_ACTIVITY_NEW_VERSION)
        val pager = guide.findViewById<ViewPager>(R.id.new_version_pager)
        // The guide has two pages, and the start button is pressed on the last one, index 1.
        assertEquals(2, pager.adapter!!.count)
        pager.currentItem = 1
        guide.findViewById<View>(R.id.new_version_start).performClick()
        // Pressing start stores 0 for isNewVersion, the same value the splash test sets by hand to
        // skip the guide.
        assertEquals(0, MyPreference.isNewVersion)
        assertEquals(LoginActivity::class.java.name, opened())

        // The ad screen goes on to login by itself with no tap.
        val ad = screen<AdActivity>(RouterUtil.ROUTER_ACTIVITY_AD)
        assertEquals(LoginActivity::class.java.name, opened())
        // The ad screen finishes too, and that may come after the start, hence the wait.
        until { ad.isFinishing }
    }

    @Test
    fun loginStoresTheUserAndHeadersOpensHomeAndPrefillsNextTime() {
        val login = screen<LoginActivity>(RouterUtil.ROUTER_ACTIVITY_LOGIN)
        // Opening the login screen removed the user that ScreenTest's setup had saved.
        assertNull(MyPreference.getUser())
        login.findViewById<EditText>(R.id.activity_login_user).setText("lina")
        login.findViewById<EditText>(R.id.activity_login_passwd).setText("lina2024")
        // Clicking the agreement text ticks the agreement box, which the commit needs before it
        // sends anything.
        login.findViewById<View>(R.id.activity_login_agreement).performClick()
        login.findViewById<View>(R.id.activity_login_commit).performClick()
        assertEquals(HomeActivity::class.java.name, opened())
        assertTrue(login.isFinishing)
        // The backend keeps the exact JSON body it received, and its password field is not the
        // text typed into the form.
        assertEquals("{\"account\":\"lina\",\"password\":\"0860f140510b05388c2f29d175e4d1f1\"}", BackendServer.received(loginPath).last())
        val user = MyPreference.getUser()!!
        assertEquals("U1002", user.info?.userId)
        // The saved token and the device id are now held in SlothClient's fixed headers.
        assertEquals(user.token, SlothClient.fixHeaders["token"])
        assertEquals(SystemUtil.idfv(), SlothClient.fixHeaders["idfv"])

        // the login screen ends the session and offers the last account
        val next = screen<LoginActivity>(RouterUtil.ROUTER_ACTIVITY_LOGIN)
        // A second login screen clears the stored user and the token header, yet it still fills in
        // the last account name.
        assertNull(MyPreference.getUser())
        assertNull(SlothClient.fixHeaders["token"])
        assertEquals("lina", next.findViewById<EditText>(R.id.activity_login_user).text.toString())
    }

    @Test
    fun loginRefusesWithoutAgreementOrFieldsAndShowsTheServersMessage() {
        val login = screen<LoginActivity>(RouterUtil.ROUTER_ACTIVITY_LOGIN)
        // The count is taken before committing, so the refused clicks below can be shown to send
        // nothing.
        val sent = BackendServer.received(loginPath).size
        val commit = login.findViewById<View>(R.id.activity_login_commit)
        login.findViewById<EditText>(R.id.activity_login_user).setText("zhangwei")
        commit.performClick()
        // Without the agreement ticked, the commit only shows the agreement message.
        assertEquals(login.getString(R.string.login_toast_agreement), message(login))

        val check = login.findViewById<CheckBox>(R.id.activity_login_check)
        login.findViewById<View>(R.id.activity_login_agreement).performClick()
        assertTrue(check.isChecked)
        commit.performClick()
        // With the account filled but no password, the field check message shows and, as the next
        // line proves, no request goes out.
        assertEquals(login.getString(R.string.login_toast_user_passwd_check), message(login))
        assertEquals(sent, BackendServer.received(loginPath).size)

        login.findViewById<EditText>(R.id.activity_login_passwd).setText("654321")
        commit.performClick()
        // A wrong password does reach the server. The server's error text shows in the same
        // dialog, no user is stored, and no screen opens.
        until { message(login) == "账号或密码错误" }
        assertNull(MyPreference.getUser())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun homeBuildsTheServersTabsSwitchesThemAndCountsUnread() {
        val home = home()
        val tabs = tabs(home)
        // Five tabs, in the server's order, each fragment tagged with its tab's path.
        assertEquals(listOf("/tab/work", "/tab/customer", "/tab/message", "/tab/my", "/web/dynamic"), tabs.map { it.fragment!!.getFragmentTag() })
        assertEquals("消息", tabs[2].findViewById<TextView>(R.id.navigation_bar_btn_text).text)
        // The first tab's fragment is the one visible when home opens.
        assertTrue(tabs[0].fragment!!.isVisible)
        // the web page tab is drawn as the four are: its title and icon in the server's colours
        val web = tabs[4].findViewById<TextView>(R.id.navigation_bar_btn_text)
        // The web tab takes its title and its unselected colour from the server's answer, just as
        // the native tabs do.
        assertEquals("资讯" to Color.parseColor("#999999"), web.text to web.currentTextColor)
        assertNotNull(tabs[4].findViewById<ImageView>(R.id.navigation_bar_btn_icon).drawable)
        // Clicking from the last tab to the first checks that each switch leaves only the clicked
        // tab's fragment visible.
        for (tab in tabs.reversed()) {
            tab.performClick()
            until { tabs.all { it.fragment!!.isVisible == (it == tab) } }
            // The web tab's text has the selected colour only while that tab is the selected one.
            assertEquals(tab == tabs[4], web.currentTextColor == Color.parseColor("#FF3015"))
        }
        // 2 + 3 unread in the server's message groups, 2 in the adviser chats
        val tips = tabs[2].findViewById<TextView>(R.id.tv_msg_tips)
        // The badge shows 2 + 3 + 2 = 7 once all the unread answers have arrived, which happens
        // asynchronously, so it is waited for.
        until { tips.text == "7" }
    }

    @Test
    fun logoutFromMineAndForcedReloginOpenLogin() {
        val home = home()
        // Index 3 is the fourth tab, whose list holds the logout row.
        tabs(home)[3].performClick()
        val rows = home.findViewById<RecyclerView>(R.id.mine_rv)
        until { rows.adapter!!.itemCount > 0 }
        val logout = cell(rows, rows.adapter!!.itemCount - 2) // the last row above the closing gap
        assertEquals(home.getString(R.string.logout), logout.findViewById<TextView>(R.id.mine_title_title).text)
        logout.performClick()
        // Logging out only happens once the exit dialog is confirmed.
        dialogView(home, "exitDialog").findViewById<View>(R.id.dialog_exit_ok).performClick()
        // one login screen: it ends the session, and the chat engines open nothing after it
        val login = openedIntent()
        // The intent is taken and started by hand, so the login screen really runs and ends the
        // session.
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        start(LoginActivity::class.java, login)
        pass(BackendServer.pollWaitMillis + 5000) // a poll asked for before, then the engines' 5 s wait
        // No further screen was started during that time, so nothing opened a second login screen.
        assertNull(shadowOf(app).nextStartedActivity)

        // no user: whoever asks for it is sent to login
        assertNull(SavedUser.get())
        assertEquals(LoginActivity::class.java.name, opened())

        // the server no longer knows the token (it restarted, or the account signed in elsewhere):
        // every request of home answers 401, and one login screen opens
        TestBackend.login()
        TestBackend.start()
        openHome()
        val expired = openedIntent()
        // Two more seconds of 401 answers from home must not open a second login screen.
        pass(2000)
        assertNull(shadowOf(app).nextStartedActivity)
        // signing in again brings home back
        val again = start(LoginActivity::class.java, expired)
        again.findViewById<EditText>(R.id.activity_login_user).setText("zhangwei")
        again.findViewById<EditText>(R.id.activity_login_passwd).setText("123456")
        again.findViewById<View>(R.id.activity_login_agreement).performClick()
        again.findViewById<View>(R.id.activity_login_commit).performClick()
        assertEquals(HomeActivity::class.java.name, opened())
    }
}
