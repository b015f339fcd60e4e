/*
 * Checks the ITO e-signing flows under Robolectric: the hub's agreement and real-name buttons, the
 * list of appointed products, the ITO sign-in that follows an app login, and the refusal when a
 * user has no appointment. Before each test the backend starts, ITO is signed out and the tap
 * throttle is cleared, so no sign-in or recent tap carries over from an earlier test. Screens are
 * reached by routing a native module URL, taking back the intent the router started and building
 * the activity from it. Assertions compare toasts, started intents and the bodies recorded for the
 * registration query.
 */
package com.cylelor.dafang

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer.received
import com.cylelor.dafang.biz.ito.ITOActivity
import com.cylelor.dafang.biz.ito.ITOInvestorActivity
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.utils.ITOUtils
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.TimeUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The ITO e-signing hub, its products and the sign-in after login (ITO SDK stand-in). */
@RunWith(RobolectricTestRunner::class)
class ITOTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Its recorded bodies show whether, and for which user id, the app signed in to ITO.
     */
    private val regQuery = "/api/v2/appoint/zzRegQuery"

    @Before
    fun start() {
        TestBackend.start()
        // Drops any ITO sign-in left by an earlier test, since tests assert on isLogin and on the
        // registration count.
        ITOUtils.loginOut()
        TimeUtil.firstClickTime = 0 // the last tap of an earlier test
        // Granted up front so the permission checks pass without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    }

    @After
    fun stop() = TestBackend.stop()

    private fun routed(path: String): Intent {
        // Robolectric records the intent the router starts instead of launching it, so the intent
        // is taken back to build the screen.
        RouterUtil.go(RestConstants.nativeModuleURL(path), app)
        return shadowOf(app).nextStartedActivity
    }

    /**
     * setup() runs the activity through create, start and resume before it is returned.
     */
    private fun hub() = Robolectric.buildActivity(ITOActivity::class.java, routed(RouterUtil.ROUTER_ACTIVITY_ITO)).setup().get()

    private fun toastAfterClick(view: View): String? {
        // Reset first so a toast from earlier steps cannot end the wait.
        ShadowToast.reset()
        view.performClick()
        // The toast appears only after the backend answers, so the looper runs until one is shown.
        TestBackend.idleUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun hubSignsInAndConfirmsTheAgreement() {
        TestBackend.login()
        val hub = hub()
        // Confirming the agreement signs in to ITO with the logged-in user's id through one
        // registration query.
        assertEquals("确认成功", toastAfterClick(hub.findViewById(R.id.btn_confirm)))
        assertEquals(listOf("user_id=U1001"), received(regQuery))
        // a second tap within a second is dropped
        ShadowToast.reset()
        hub.findViewById<View>(R.id.btn_auth).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowToast.getTextOfLatestToast())
        Thread.sleep(1000) // the app reads the wall clock
        assertEquals("实名认证成功", toastAfterClick(hub.findViewById(R.id.btn_auth)))
        // The accepted auth tap sends no second registration query.
        assertEquals(1, received(regQuery).size)
    }

    @Test
    fun productsListTheAppointedFundsToSign() {
        TestBackend.login()
        // The product list is not started at once, so the test waits for a queued start.
        hub().findViewById<View>(R.id.btn_files).performClick()
        TestBackend.idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        val started = shadowOf(app).nextStartedActivity
        assertEquals(ITOInvestorActivity::class.java.name, started.component?.className)
        val rows = Robolectric.buildActivity(ITOInvestorActivity::class.java, started).setup().get().findViewById<RecyclerView>(R.id.rv_ito_invest_data)
        // childCount counts laid-out rows, so the wait ends once both products are bound.
        TestBackend.idleUntil { rows.childCount == 2 }
        assertEquals("方正稳健增长混合", rows.getChildAt(0).findViewById<TextView>(R.id.tv_investor_name).text.toString())
        assertEquals("006002", rows.getChildAt(1).findViewById<TextView>(R.id.tv_investor_id).text.toString())
        ShadowToast.reset()
        rows.getChildAt(0).performClick()
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun loginSignsInToITO() {
        val login = Robolectric.buildActivity(LoginActivity::class.java, routed(RouterUtil.ROUTER_ACTIVITY_LOGIN)).setup().get()
        login.findViewById<AppCompatEditText>(R.id.activity_login_user).setText("zhangwei")
        login.findViewById<AppCompatEditText>(R.id.activity_login_passwd).setText("123456")
        login.findViewById<AppCompatCheckBox>(R.id.activity_login_check).isChecked = true
        login.findViewById<View>(R.id.activity_login_commit).performClick()
        // A plain login signs in to ITO with no hub opened, sending the same registration body as
        // the hub does.
        TestBackend.idleUntil { ITOUtils.isLogin }
        assertEquals(listOf("user_id=U1001"), received(regQuery))
    }

    @Test
    fun withoutAnAppointmentNothingCanBeSigned() {
        // This account has no appointment: the files button answers with a toast, starts nothing
        // and leaves ITO signed out.
        TestBackend.login("lina", "lina2024")
        assertEquals("请先完成产品预约，预约成功后建议等待10分钟再进行中证签约", toastAfterClick(hub().findViewById(R.id.btn_files)))
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(!ITOUtils.isLogin)

        val products = Robolectric.buildActivity(ITOInvestorActivity::class.java, routed(RouterUtil.ROUTER_ACTIVITY_ITO_INVESTOR)).setup().get()
        // The products page shows its noDataFragment instead of rows.
        TestBackend.idleUntil { products.supportFragmentManager.findFragmentByTag("noDataFragment") != null }
        assertEquals(0, products.findViewById<RecyclerView>(R.id.rv_ito_invest_data).childCount)
    }
}
