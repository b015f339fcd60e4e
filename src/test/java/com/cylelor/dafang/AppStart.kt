package com.cylelor.dafang

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import backend.BackendServer
import com.cylelor.dafang.features.NewVersionActivity
import com.cylelor.dafang.home.HomeActivity
import com.cylelor.dafang.widget.tabbar.HomeTabBarButton
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.time.Duration

/**
 * The start (not a test; run it with -Dtest=AppStart): the app as Android starts it, MyApp from the
 * manifest then the launcher activity, against the backend stand-in. It follows every screen the app
 * opens, taps where a screen waits for the user (the new-version guide's button, the login form with
 * the test account, the home tabs) and leaves a PNG of each screen in target/screens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    companion object {
        /** Up before Robolectric creates MyApp; the app reaches it through the proxy setting. */
        @JvmStatic @BeforeClass fun backendUp() {
            System.setProperty("http.proxyHost", "127.0.0.1")
            System.setProperty("http.proxyPort", BackendServer.start(0).toString())
        }

        @JvmStatic @AfterClass fun backendDown() = TestBackend.stop()
    }

    private val app = RuntimeEnvironment.getApplication()
    private val dir = File("target/screens")
    private var count = 0

    @Test
    fun start() {
        dir.deleteRecursively()
        dir.mkdirs()
        ShadowEnvironment.addExternalDir("sdcard") // the phone's shared storage, where the splash keeps its ad
        println("application: ${app.javaClass.name}")
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            run(1500)
            save(activity)
            when (activity) {
                is NewVersionActivity -> {
                    activity.findViewById<ViewPager>(R.id.new_version_pager).currentItem = 1
                    run(500)
                    save(activity, "-page2")
                    activity.findViewById<View>(R.id.new_version_start).performClick()
                }
                is LoginActivity -> {
                    activity.findViewById<EditText>(R.id.activity_login_user).setText("zhangwei")
                    activity.findViewById<EditText>(R.id.activity_login_passwd).setText("123456")
                    activity.findViewById<View>(R.id.activity_login_agreement).performClick()
                    run(1000)
                    save(activity, "-filled")
                    activity.findViewById<View>(R.id.activity_login_commit).performClick()
                }
                is HomeActivity -> {
                    val buttons = activity.findViewById<ViewGroup>(R.id.btn_container)
                    for (i in 0 until buttons.childCount) {
                        val button = buttons.getChildAt(i) as HomeTabBarButton
                        button.performClick()
                        run(1500)
                        save(activity, "-" + button.fragment!!.getFragmentTag().substringAfterLast('/'))
                    }
                    return
                }
            }
            intent = next()
        }
    }

    /** Lets real time pass while the main looper runs: requests answer, coroutine delays end, the clock moves. */
    private fun run(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    private fun next(): Intent {
        val end = System.currentTimeMillis() + 15000
        while (true) {
            shadowOf(app).nextStartedActivity?.let { return it }
            check(System.currentTimeMillis() < end) { "no screen opened" }
            run(20)
        }
    }

    private fun save(activity: Activity, part: String = "") {
        val view = activity.window.decorView
        view.jumpDrawablesToCurrentState() // e.g. the check box's animated tick, drawn at its end
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File(dir, "%02d-%s%s.png".format(++count, activity.javaClass.simpleName, part))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: ${file.path}")
    }
}
