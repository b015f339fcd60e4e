package com.cylelor.dafang

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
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

    /** Opens a module as the module lists do: RouterUtil.go on its dafang:// route, then the started intent. */
    protected fun screen(route: String, params: String? = null): FragmentActivity {
        val intent = open(RestConstants.nativeModuleURL(route), params)
        @Suppress("UNCHECKED_CAST")
        return start(Class.forName(intent.component!!.className) as Class<FragmentActivity>, intent)
    }

    /** The next screen the app opens, waiting for delays that run in real time. */
    protected fun opened(): String = openedIntent().component!!.className

    protected fun openedIntent(): Intent {
        var intent: Intent? = null
        TestBackend.idleUntil { intent = shadowOf(app).nextStartedActivity; intent != null }
        return intent!!
    }

    /** Lets [millis] pass with the main looper running (the answers are delivered on it). */
    protected fun pass(millis: Long) = (System.currentTimeMillis() + millis).let { end -> until { System.currentTimeMillis() > end } }

    /** The texts a view shows (visible, not empty). */
    protected fun shownTexts(v: View?): List<String> = when {
        v == null || v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotEmpty() }
        v is ViewGroup -> (0 until v.childCount).flatMap { shownTexts(v.getChildAt(it)) }
        else -> emptyList()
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

    /** The view of the dialog shown under [tag], once it is shown. */
    protected fun dialogView(activity: FragmentActivity, tag: String): View {
        until { dialog(activity, tag)?.view != null }
        return dialog(activity, tag)!!.requireView()
    }

    protected fun installed(version: String) {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = version
    }
}
