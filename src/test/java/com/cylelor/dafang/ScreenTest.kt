package com.cylelor.dafang

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.calnonex.koala.eventhub.EventBus
import com.cylelor.dafang.biz.message.investim.IMInvestUtil
import com.cylelor.dafang.home.HomeActivity
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.persistent.MyPreference
import com.cylelor.dafang.utils.DialogManager
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.im.IMUtil
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Screens of the app against the backend stand-in, logged in as zhangwei with fresh preferences. */
abstract class ScreenTest {
    protected val app get() = RuntimeEnvironment.getApplication()
    private val opened = mutableListOf<ActivityController<*>>()

    @Before
    fun up() {
        // screens of earlier tests may still listen to events and queue popups
        for ((type, owner, field) in listOf(Triple(EventBus::class.java, EventBus.default, "subscriptions"), Triple(DialogManager::class.java, null, "mDialogs"))) {
            (type.getDeclaredField(field).apply { isAccessible = true }.get(owner) as MutableList<*>).clear()
        }
        TestBackend.start()
        // MyPreference keeps the first test's preferences object for the whole run.
        (MyPreference::class.java.getDeclaredField("sharedPreferences").apply { isAccessible = true }.get(null) as SharedPreferences).edit().clear().commit()
        TestBackend.login()
        // as log out does: the chat engines of earlier tests end
        IMUtil.reset()
        IMInvestUtil.reset()
    }

    @After
    fun down() {
        opened.forEach { it.pause().stop().destroy() }
        TestBackend.stop()
    }

    protected fun <T : Activity> start(type: Class<T>, intent: Intent): T = Robolectric.buildActivity(type, intent).also { opened.add(it) }.setup().get()

    /** The activity RouterUtil.go starts for [url]. */
    protected fun open(url: String, params: String? = null): Intent {
        RouterUtil.go(url, app, params)
        return shadowOf(app).nextStartedActivity
    }

    protected fun openHome(params: String? = null): HomeActivity =
        start(HomeActivity::class.java, open(RestConstants.nativeModuleURL(RouterUtil.ROUTER_ACTIVITY_HOME), params))

    /** Runs the main looper's next frames, so lists lay out their rows. */
    protected fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    protected fun until(condition: () -> Boolean) = TestBackend.idleUntil { frame(); condition() }

    protected fun cell(rv: RecyclerView, position: Int): View {
        rv.scrollToPosition(position)
        frame()
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    protected fun dialog(activity: FragmentActivity, tag: String) = activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    protected fun installed(version: String) {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = version
    }
}
