/*
 * Checks routing and the home tab bar with no reachable server. Before each test the JVM's HTTP
 * proxy is pointed at a local port nothing listens on, and afterwards those properties are cleared
 * so later tests see none. URLs go through RouterUtil.go, and the intent Robolectric recorded as
 * started is read back. One test hands the home route a tab bar response as params and counts the
 * buttons that home lays out from it. The other checks which activity and which extras each kind
 * of URL yields.
 */
package com.cylelor.dafang

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.cylelor.dafang.features.WebViewActivity
import com.cylelor.dafang.home.HomeActivity
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.responses.RespTabBar
import com.cylelor.dafang.utils.RouterUtil
import com.calnonex.slothrestme.SlothGson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class ShellTest {
    private val app get() = RuntimeEnvironment.getApplication()

    // The app's requests go to a local port with nothing listening, so they fail at once.
    @Before
    fun noBackend() {
        System.setProperty("http.proxyHost", "127.0.0.1")
        // Binding port 0 takes a free port from the system, and closing the socket at once leaves
        // that port with nothing listening. Connections are then refused quickly instead of
        // waiting for a timeout.
        System.setProperty("http.proxyPort", ServerSocket(0).use { it.localPort }.toString())
    }

    @After
    fun clearProxy() {
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
    }

    private fun routed(url: String, params: String? = null): Intent {
        RouterUtil.go(url, app, params)
        // nextStartedActivity takes the next recorded start off Robolectric's queue, so each call
        // reads the start caused by the go call just before it.
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun homeRouteShowsTheFiveTabs() {
        val paths = listOf("/tab/work", "/tab/customer", "/tab/message", "/tab/my", "/web/dynamic?redirect=http%3A%2F%2Fh5.example%2Fnews")
        val bar = RespTabBar().apply {
            // Each tab's title is its own path, so a button's text shows which tab sits where. The
            // last path is a web tab whose redirect is already URL-encoded.
            info.tabbars = paths.map { p -> RespTabBar.Tab().apply { title = p; direct = "dafang://dafang.com$p"; default_color = "999999"; select_color = "FF3015" } }
        }
        // The tab bar is serialized twice: first to a JSON string, then that string is placed as
        // the value of tabbar in the params object.
        val intent = routed(RestConstants.nativeModuleURL(RouterUtil.ROUTER_ACTIVITY_HOME), SlothGson.toJson(mapOf("tabbar" to SlothGson.toJson(bar))))
        assertEquals(HomeActivity::class.java.name, intent.component?.className)

        val screen = Robolectric.buildActivity(HomeActivity::class.java, intent).setup()
        val home = screen.get()
        // Idling the main looper runs the posted work that fills the tab bar before its buttons
        // are counted.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.tabbar).visibility)
        val buttons = home.findViewById<ViewGroup>(R.id.btn_container)
        assertEquals(5, buttons.childCount)
        // Index 1 is the second path in the list, so this also checks that the buttons keep the
        // response's order.
        assertEquals("/tab/customer", buttons.getChildAt(1).findViewById<AppCompatTextView>(R.id.navigation_bar_btn_text).text)
        screen.destroy() // its tabs' subscriptions would answer the next tests' events
    }

    @Test
    fun goOpensTheRoutedActivityWithItsExtras() {
        val web = routed("dafang://dafang.com/features/activity/webview?t=News&d=http%3A%2F%2Fh5.example%2Fa&m=1", "{\"k\":1}")
        assertEquals(WebViewActivity::class.java.name, web.component?.className)
        assertEquals("News", web.getStringExtra("navigation_title"))
        assertEquals("http://h5.example/a", web.getStringExtra("direct_url"))
        assertEquals("1", web.getStringExtra("waterMark"))
        assertEquals("{\"k\":1}", web.getStringExtra("activity_params"))
        // This route yields no show_navigation extra, while the plain https URL below gets one set
        // to "1".
        assertEquals(null, web.getStringExtra("show_navigation"))

        // A bare https URL is not a dafang route, yet it still opens the web screen with a default
        // empty title, navigation and back shown, and a white status bar.
        val page = routed("https://h5.example/b")
        assertEquals(WebViewActivity::class.java.name, page.component?.className)
        assertEquals("https://h5.example/b", page.getStringExtra("direct_url"))
        assertEquals("", page.getStringExtra("navigation_title"))
        assertEquals("1", page.getStringExtra("show_navigation"))
        assertEquals("1", page.getStringExtra("show_back"))
        assertEquals("FFFFFF", page.getStringExtra("status_bar_color"))

        // The login route resolves to LoginActivity even though no server is reachable.
        assertEquals(LoginActivity::class.java.name, routed(RestConstants.nativeModuleURL(RouterUtil.ROUTER_ACTIVITY_LOGIN)).component?.className)
    }
}
