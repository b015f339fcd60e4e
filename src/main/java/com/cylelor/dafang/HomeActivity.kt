/*
 * Runs the home screen: a bottom tab bar whose buttons switch between a fixed set of tab
 * fragments, plus a first-use guide overlay and an update prompt. onCreate builds a path-keyed
 * fragment map first, then the tab bar, whose tab list comes from a "tabbar" intent extra or,
 * failing that, from a network request; each tab's URI path picks a fragment from that map.
 * showFragment is the one place that switches the visible tab and records it in currentFragment,
 * which onResume and onPause use for analytics. A GuideEvent subscription, registered in onCreate
 * and removed in onDestroy, lays out tip images per module and records dismissal in MyPreference.
 */
package com.cylelor.dafang

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.baseutils.BaseTabFragment
import com.cylelor.dafang.events.GuideEvent
import com.cylelor.dafang.extensions.dimen
import com.cylelor.dafang.extensions.string
import com.cylelor.dafang.features.WebViewFragment
import com.cylelor.dafang.homepages.customer.TabCustomerFragment
import com.cylelor.dafang.homepages.message.TabMessageFragment
import com.cylelor.dafang.homepages.mine.TabMyFragment
import com.cylelor.dafang.homepages.work.TabWorkFragment
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.responses.RespTabBar
import com.cylelor.dafang.persistent.MyPreference
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.SystemUtil
import com.cylelor.dafang.utils.analysis.AnalyzeScene
import com.cylelor.dafang.utils.im.IMUtil
import com.cylelor.dafang.widget.ProgressDialog
import com.cylelor.dafang.widget.UpdateDialog
import com.cylelor.dafang.widget.glide.GlideApp
import com.cylelor.dafang.widget.tabbar.HomeTabBar
import com.cylelor.dafang.widget.tabbar.HomeTabBarButton
import com.calnonex.koala.eventhub.EventBus
import com.calnonex.koala.eventhub.Subscription
import com.calnonex.slothrestme.SlothGson
import com.calnonex.slothrestme.SlothString
import kotlinx.android.synthetic.main.activity_home.*

@Route(path = "/activity/home")
@AnalyzeScene("/activity/home")
class HomeActivity : BaseActivity() {
    // Keyed by route path such as "/tab/work"; a tab whose URI path is not a key gets no button.
    // It is lateinit, so initFragment must run before initBottomNavigation reads it.
    internal lateinit var allFragments: Map<String, BaseTabFragment>

    // Created with no looper argument, so it posts to the looper of the thread that constructs the
    // activity; the download callback uses it to update the progress dialog and show a toast.
    internal val handler = Handler()
    // Holds the downloaded package path once the download reports progress 100.
    internal var downloadFile: String? = null

    // Each event first clears all three tip images and makes them visible, so images from an
    // earlier guide never linger; a module matching none of the three branches leaves the
    // container's visibility as it was.
    private val moduleFirstStartSubscription: Subscription<GuideEvent> = object : Subscription<GuideEvent>() {
        override fun handleMessage(event: GuideEvent) {
            work_tips1.setImageResource(0)
            work_tips2.setImageResource(0)
            work_tips_btn.setImageResource(0)

            work_tips1.visibility = View.VISIBLE
            work_tips2.visibility = View.VISIBLE
            work_tips_btn.visibility = View.VISIBLE

            val module = event.module
            // The module string is compared with the fragment's simple class name, so senders must
            // put exactly that name in the event.
            if (module == TabWorkFragment::class.java.simpleName) {
                val tips1LP = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                tips1LP.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
                tips1LP.marginStart = dimen(this@HomeActivity, R.dimen.dimen_6)
                tips1LP.marginEnd = dimen(this@HomeActivity, R.dimen.dimen_6)
                // The vertical offset comes from the event sender, so this tip lines up with a
                // position measured elsewhere.
                tips1LP.topMargin = event.top1
                work_tips1.layoutParams = tips1LP
                GlideApp.with(this@HomeActivity)
                        .load(R.mipmap.new_recently_work_1)
                        .fitCenter()
                        .into(work_tips1)

                val tips2LP = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                tips2LP.gravity = Gravity.END
                tips2LP.marginStart = dimen(this@HomeActivity, R.dimen.dimen_6)
                tips2LP.marginEnd = dimen(this@HomeActivity, R.dimen.dimen_6)
                tips2LP.topMargin = dimen(this@HomeActivity, R.dimen.dimen_306)
                work_tips2.layoutParams = tips2LP
                work_tips2.setImageResource(R.mipmap.new_recently_work_2)

                val tipsBtnLP = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                tipsBtnLP.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
                tipsBtnLP.bottomMargin = dimen(this@HomeActivity, R.dimen.dimen_72)
                work_tips_btn.layoutParams = tipsBtnLP
                work_tips_btn.setImageResource(R.mipmap.new_recently_work_btn)
                // Dismissing hides the whole overlay and persists, under the same module string,
                // that this module's guide has been seen.
                work_tips_btn.setOnClickListener {
                    work_tips_container.visibility = View.GONE
                    MyPreference.saveModuleHasStarted(event.module)
                }
                // An empty listener makes the container consume taps, so touches do not fall
                // through to the content beneath the overlay.
                work_tips_container.setOnClickListener { }

                work_tips_container.visibility = View.VISIBLE
            } else if (module == TabCustomerFragment::class.java.simpleName) {
                val tips1LP = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                tips1LP.gravity = Gravity.TOP or Gravity.END
                tips1LP.marginEnd = dimen(this@HomeActivity, R.dimen.dimen_18)
                tips1LP.topMargin = dimen(this@HomeActivity, R.dimen.dimen_24)
                work_tips1.layoutParams = tips1LP
                work_tips1.setImageResource(R.mipmap.new_recently_customer_1)

                val tipsBtnLP = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                tipsBtnLP.gravity = Gravity.CENTER_HORIZONTAL
                tipsBtnLP.topMargin = dimen(this@HomeActivity, R.dimen.dimen_180)
                work_tips_btn.layoutParams = tipsBtnLP
                work_tips_btn.setImageResource(R.mipmap.new_recently_customer_btn_1)
                // The customer guide has two steps: the first tap swaps in the second tip and
                // replaces this listener, and only the second tap dismisses and saves.
                work_tips_btn.setOnClickListener {
                    val tips2LP = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                    tips2LP.gravity = Gravity.CENTER_HORIZONTAL
                    tips2LP.marginStart = dimen(this@HomeActivity, R.dimen.dimen_6)
                    tips2LP.marginEnd = dimen(this@HomeActivity, R.dimen.dimen_6)
                    tips2LP.topMargin = event.top1
                    work_tips1.visibility = View.INVISIBLE
                    work_tips2.layoutParams = tips2LP
                    GlideApp.with(this@HomeActivity)
                            .load(R.mipmap.new_recently_customer_2)
                            .fitCenter()
                            .into(work_tips2)

                    val tipsBtnLP2 = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                    tipsBtnLP2.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
                    tipsBtnLP2.bottomMargin = dimen(this@HomeActivity, R.dimen.dimen_55)
                    work_tips_btn.layoutParams = tipsBtnLP2
                    work_tips_btn.setImageResource(R.mipmap.new_recently_customer_btn_2)
                    work_tips_btn.setOnClickListener {
                        work_tips_container.visibility = View.GONE
                        MyPreference.saveModuleHasStarted(event.module)
                    }
                }
                work_tips_container.setOnClickListener { }

                work_tips_container.visibility = View.VISIBLE
            } else if (module == TabMyFragment::class.java.simpleName) {
                val tips1LP = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                tips1LP.gravity = Gravity.TOP or Gravity.END
                // The top offset adds the navigation bar height to a fixed margin, placing the tip
                // below the bar.
                tips1LP.topMargin = dimen(this@HomeActivity, R.dimen.navigation_bar_height) + dimen(this@HomeActivity, R.dimen.dimen_50)
                work_tips1.layoutParams = tips1LP
                work_tips1.setImageResource(R.mipmap.new_recently_mine_1)

                val tipsBtnLP = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                tipsBtnLP.gravity = Gravity.CENTER
                work_tips_btn.layoutParams = tipsBtnLP
                work_tips_btn.setImageResource(R.mipmap.new_recently_work_btn)
                work_tips_btn.setOnClickListener {
                    work_tips_container.visibility = View.GONE
                    MyPreference.saveModuleHasStarted(event.module)
                }
                work_tips_container.setOnClickListener { }

                work_tips_container.visibility = View.VISIBLE
            }
        }
    }


    // Rebuilds the tab bar from scratch and logs in to IM again, passing true here where onCreate
    // passes no argument.
    override fun loginEvent() {
        initBottomNavigation()

        IMUtil.login(true)
    }

    // Fragments already held by the fragment manager, found by fragmentTag, replace the fresh
    // instances, so after recreation the map points at the live fragments instead of duplicates.
    private fun initFragment() {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        allFragments = getFragments().mapValues { (_, fragment) ->
            (supportFragmentManager.findFragmentByTag(fragment.fragmentTag) as? BaseTabFragment) ?: fragment
        }
        // Only fragments the manager does not already hold are queued for adding.
        for ((_, fragment) in allFragments) {
            if (supportFragmentManager.findFragmentByTag(fragment.fragmentTag) == null) {
                fragmentTransaction.add(R.id.homeContentLayout, fragment, fragment.fragmentTag)
            }
        }
    }


    // Order matters: the layout must be set before any synthetic view is touched, and initFragment
    // must fill allFragments before initBottomNavigation looks fragments up; loading stays visible
    // until the tab bar is built.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        showLoading(true)
        initFragment()
        initBottomNavigation()
        IMUtil.login()
        checkUpdate()

        EventBus.default.register(moduleFirstStartSubscription)
    }

    // Empty body: this activity applies no status bar colour through this hook.
    override fun setStatusBarColor() {}

    override fun onStart() {
        super.onStart()
        // A pending redirect is consumed once: it is routed and then cleared, so the next onStart
        // does not fire it again.
        if (MyPreference.redrectUrl != null) {
            RouterUtil.go(MyPreference.redrectUrl, this@HomeActivity)
            MyPreference.redrectUrl = null
        }
    }

    override fun onResume() {
        // Analytics follow the visible tab only; nothing happens before the first showFragment
        // sets currentFragment.
        currentFragment?.startAnalyze()

        super.onResume()
    }

    override fun onPause() {
        currentFragment?.stopAnalyze()

        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()

        EventBus.default.unregister(moduleFirstStartSubscription)
    }

    internal fun showTabBar(show: Boolean) {
        if (show) {
            tabbar.visibility = View.VISIBLE
        } else {
            tabbar.visibility = View.GONE
        }
    }

    // The visible tab fragment; null until showFragment first runs, and only showFragment changes
    // it.
    private var currentFragment: BaseTabFragment? = null

    internal fun initBottomNavigation() {
        showTabBar(false)

        val tabBarData = getExtraByKey("tabbar")
        // The extra path returns early; the network request runs only when the extra is missing,
        // is not a String, or parses to null.
        if (tabBarData != null && tabBarData is String) {
            val data: RespTabBar? = SlothGson.fromJson<RespTabBar>(tabBarData, RespTabBar::class.java)
            if (data != null) {
                tabbar.reset()

                for (tab in data.info.tabbars) {
                    val uri = Uri.parse(tab.direct)
                    val path = uri.path
                    if (path != null) {
                        val fragment: BaseTabFragment? = allFragments[path]
                        if (fragment != null) {
                            tabbar.addItemApply(HomeTabBarButton(this).setFragment_2(fragment).setTab_2(tab))
                        }
                    }
                }
                tabbar.initialise()
                setDefaultFragment(tabbar.getButton(0))

                tabbar.setOnTabSelectedListener(object : HomeTabBar.OnTabSelectedListener {
                    override fun onTabSelected(btn: HomeTabBarButton) {
                        showFragment(btn.fragment)
                    }
                })
                showTabBar(true)

                showLoading(false)
                return
            }
        }

        // An error response and a failed request both show an error view whose retry calls this
        // method again; an error response also shows its message, if any, in a notice dialog.
        SlothString.request(RestConstants.TABBAR)
                .onSuccess(RespTabBar::class.java) { response ->
                    if (response.error()) {
                        showError(true) { initBottomNavigation() }
                        response.message?.let {
                            showMessage(string(this@HomeActivity, R.string.notice), it)
                        }
                        return@onSuccess
                    }

                    tabbar.reset()

                    for (tab in response.info.tabbars) {
                        val uri = Uri.parse(tab.direct)
                        val path = uri.path
                        if (path != null) {
                            val fragment: BaseTabFragment? = allFragments[path]
                            if (fragment != null) {
                                tabbar.addItemApply(HomeTabBarButton(this@HomeActivity).setFragment_2(fragment).setTab_2(tab))
                            }
                        }
                    }
                    tabbar.initialise()
                    setDefaultFragment(tabbar.getButton(0))

                    tabbar.setOnTabSelectedListener(object : HomeTabBar.OnTabSelectedListener {
                        override fun onTabSelected(btn: HomeTabBarButton) {
                            // In this path, selecting a tab also clears the loading indicator
                            // before switching.
                            showLoading(false)
                            showFragment(btn.fragment)
                        }
                    })
                    showTabBar(true)

                    showLoading(false)
                    showError(false)
                }
                .onFailed { _, _ ->
                    showError(true) { initBottomNavigation() }
                }
                .get()
    }

    // A null button or a button without a fragment does nothing, for example when no tab matched
    // allFragments and getButton(0) yields null.
    internal fun setDefaultFragment(btn: HomeTabBarButton?) {
        btn?.fragment?.let { showFragment(it) }
    }

    // Each call makes new instances; the LinkedHashMap keeps insertion order, and the keys are the
    // paths matched against tab URIs.
    private fun getFragments(): MutableMap<String, BaseTabFragment> {
        val each: MutableMap<String, BaseTabFragment> = LinkedHashMap()
        each["/tab/work"] = TabWorkFragment()
        each["/tab/customer"] = TabCustomerFragment()
        each["/tab/message"] = TabMessageFragment()
        each["/tab/my"] = TabMyFragment()
        each["/web/dynamic"] = WebViewFragment()

        return each
    }

    // A null fragment is ignored. Showing the fragment that is already current hides and re-shows
    // it, so it stays visible.
    internal fun showFragment(fragment: BaseTabFragment?) {
        if (fragment == null) {
            return
        }

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // Adds the fragment only if the manager holds no fragment with its tag and it is not
        // already added, so a fragment never gets a second copy.
        if (supportFragmentManager.findFragmentByTag(fragment.fragmentTag) == null && !fragment.isAdded) {
            fragmentTransaction.add(R.id.homeContentLayout, fragment, fragment.fragmentTag)
        }
        currentFragment?.let { fragmentTransaction.hide(it) }
        fragmentTransaction.show(fragment)
        // commitNow runs the transaction before currentFragment is updated, so the record matches
        // what is on screen; allowing state loss lets it run from callbacks that arrive after the
        // state is saved, without throwing.
        fragmentTransaction.commitNowAllowingStateLoss()
        currentFragment = fragment
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back moves the whole task to the background instead of finishing, so the home screen
            // and its fragments stay alive.
            moveTaskToBack(true)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun checkUpdate() {
        // Nothing is shown when the upgrade check gives no info.
        SystemUtil.checkUpgrade {
            val info = this.info
            if (info != null) {
                showUpdate(info.forceUpgrade, info.content, info.android)
            }
        }
    }

    // Both dialogs are non-cancelable, so they close only through their own actions. The click
    // callback starts the download only when its download flag is true.
    private fun showUpdate(force: Boolean, content: String?, url: String) {
        val dialog = UpdateDialog()
        val dp = ProgressDialog()
        dialog.isCancelable = false
        dp.isCancelable = false
        dialog.force = force
        dialog.content = content
        dialog.clickBlock = clickClock@{
            if (download.not()) {
                return@clickClock
            }
            SystemUtil.downloadUpdateApk(url) {
                // A progress of -1 dismisses the progress dialog and ends handling of that
                // callback.
                if (progress == -1) {
                    dp.dismissAllowingStateLoss()
                    return@downloadUpdateApk
                }
                // The progress dialog is added on the first progress callback; the tag check keeps
                // a second copy from being added.
                if (dp.isAdded.not()) {
                    val ft = supportFragmentManager.beginTransaction()
                    if (supportFragmentManager.findFragmentByTag("progressDialog") == null) {
                        ft.add(dp, "progressDialog")
                    }
                    ft.commitNowAllowingStateLoss()
                }
                // The new progress value is posted through the handler rather than assigned
                // directly from the download callback.
                handler.post {
                    dp.content = progress
                }

                // At 100 the dialog closes, the path is stored and shown in a toast, installation
                // starts, and the app then exits through MyApp.
                if (progress == 100) {
                    dp.dismissAllowingStateLoss()
                    handler.post {
                        SystemUtil.showToast("安装包下载路径" + file)
                    }
                    downloadFile = file
                    startInstall(file)
                    MyApp.getInstance().exit()
                }
            }
        }
        // Same guard as for the progress dialog: it is added only if it is not already added and
        // no fragment holds the "updateDialog" tag.
        if (dialog.isAdded.not()) {
            val ft = supportFragmentManager.beginTransaction()
            if (supportFragmentManager.findFragmentByTag("updateDialog") == null) {
                ft.add(dialog, "updateDialog")
            }
            ft.commitNowAllowingStateLoss()
        }
    }
}
