/*
 * Hosts the home screen: it gets a map of tab fragments from the presenter, then builds the bottom
 * tab bar either from a JSON string in the launch extra "tabbar" or, if that is missing or does
 * not parse, from a server request. Each tab's direct link is parsed as a URI, and its path
 * selects a fragment from the map. Switching tabs hides the current fragment and shows the chosen
 * one in one immediate transaction, and the current fragment also gets analytics start and stop
 * calls on resume and pause. Two event-bus subscriptions, registered in onCreate and removed in
 * onDestroy, refresh unread counts and show a first-start guide overlay. initFragment must run
 * before initBottomNavigation, because tab building reads the fragment map.
 */
package com.cylelor.crm.mobile.home

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.baseutils.BaseActivity
import com.cylelor.crm.mobile.baseutils.BasePresenter
import com.cylelor.crm.mobile.baseutils.BaseTabFragment
import com.cylelor.crm.mobile.events.GuideEvent
import com.cylelor.crm.mobile.events.HomeTabbarRefreshEvent
import com.cylelor.crm.mobile.extensions.dimen
import com.cylelor.crm.mobile.extensions.string
import com.cylelor.crm.mobile.homepages.mine.TabMyFragment
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.networks.responses.RespTabBar
import com.cylelor.crm.mobile.persistent.MyPreference
import com.cylelor.crm.mobile.utils.TimeUtil
import com.cylelor.crm.mobile.utils.analysis.AnalyzeScene
import com.cylelor.crm.mobile.widget.glide.GlideApp
import com.cylelor.crm.mobile.widget.tabbar.HomeTabBar
import com.cylelor.crm.mobile.widget.tabbar.HomeTabBarButton
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.calnonex.koala.eventhub.EventBus
import com.calnonex.koala.eventhub.Subscription
import com.calnonex.slothrestme.SlothGson
import com.calnonex.slothrestme.SlothString
import kotlinx.android.synthetic.main.activity_home.*

@AnalyzeScene("/activity/home")
class HomeActivity : BaseActivity(), HomeContract.View {
    // Keyed by URI path, such as "/mine"; lateinit, so any read before initFragment throws.
    private lateinit var allFragments: Map<String, BaseTabFragment>
    // Null until the first showFragment; it is the fragment hidden on the next switch and the one
    // given analytics calls.
    private var currentFragment: BaseTabFragment? = null
    // Built eagerly with this activity passed twice; setPresenter can replace it only with another
    // HomePresenter.
    var mPresenter: HomePresenter = HomePresenter(this, this)
    private val handler: Handler = Handler()

    // Any presenter that is not a HomePresenter is ignored silently.
    override fun setPresenter(presenter: BasePresenter) {
        if (presenter is HomePresenter) {
            this.mPresenter = presenter
        }
    }

    // After login the tab bar is rebuilt from scratch, taking the extra or network path again.
    override fun loginEvent() {
        initBottomNavigation()
    }

    // Only fills allFragments and prepares adds for fragments whose tag is absent; showFragment
    // adds any fragment still missing when it is first shown.
    private fun initFragment() {
        val manager = supportFragmentManager
        val fragmentTransaction = manager.beginTransaction()
        allFragments = mPresenter.getFragments()
        for (entry in allFragments.entries.iterator()) {
            if (manager.findFragmentByTag(entry.value.getFragmentTag()) == null) {
                fragmentTransaction.add(R.id.homeContentLayout, entry.value, entry.value.getFragmentTag())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        initFragment()
        // The loading view stays up until a tab bar is built or an error path runs.
        showLoading(true)
        initBottomNavigation()

        // Both subscriptions are field initializers, so they already exist here; leaving out the
        // matching unregister would keep this activity reachable from the bus.
        EventBus.default.register(moduleFirstStartSubscription)
        EventBus.default.register(tabbarRefreshSubscription)
    }

    override fun onStart() {
        super.onStart()
        mPresenter.start()
    }

    override fun onResume() {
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
        EventBus.default.unregister(tabbarRefreshSubscription)
    }

    // Making the bar visible also refreshes unread counts, starting from a count of 0.
    internal fun showTabBar(visible: Boolean) {
        if (visible) {
            tabbar.visibility = View.VISIBLE
            mPresenter.queryUnreadMessageCount(tabbar, 0)
        } else {
            tabbar.visibility = View.GONE
        }
    }

    // Hidden first so a half-built bar is never seen; the cached branch returns early, and the
    // network branch below runs only when the extra is absent or unparseable.
    internal fun initBottomNavigation() {
        showTabBar(false)
        val data = getExtraByKey("tabbar")
        if (data != null && data is String) {
            val responded = SlothGson.fromJson(data, RespTabBar::class.java)
            if (responded != null) {
                tabbar.reset()
                for (tab in responded.info.tabbars) {
                    val uri = Uri.parse(tab.direct)
                    uri.path ?: continue
                    val fragment = allFragments.get(uri.path) ?: continue
                    val btn = HomeTabBarButton(this).setFragment(fragment).setTab(tab)
                    tabbar.addItemApply(btn)
                }
                tabbar.initialise()

                // The selected tab defaults to the first; the "hk" extra overrides it only when it
                // is a String and also a key of allFragments.
                var index = 0
                val position = getExtraByKey("hk")
                if (position != null && position is String && allFragments.containsKey(position)) {
                    // The String overload of getButton gives the index of the tab for that key.
                    index = tabbar.getButton(position)
                }

                // The fragment is shown before the bar is selected, so content appears even if
                // selectIndex does not fire the listener.
                setDefaultFragment(tabbar.getButton(index))
                tabbar.selectIndex(index)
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

        // A failed request shows the error view, whose retry calls this method again.
        SlothString.request(RestConstants.TABBAR)
                .onSuccess(RespTabBar::class.java) { respond ->

                    if (respond.error()) {
                        // An error with a null message shows nothing and leaves the loading view
                        // up.
                        respond.message?.also {
                            showError(true) {
                                initBottomNavigation()
                            }
                            showMessage(string(R.string.notice), it)
                        }
                        return@onSuccess
                    }

                    tabbar.reset()
                    for (tab in respond.info.tabbars) {
                        val uri = Uri.parse(tab.direct)
                        uri.path ?: continue
                        val fragment = allFragments.get(uri.path) ?: continue
                        val btn = HomeTabBarButton(this@HomeActivity).setFragment(fragment).setTab(tab)
                        tabbar.addItemApply(btn)
                    }
                    tabbar.initialise()

                    var index = 0
                    val position = getExtraByKey("hk")
                    if (position != null && position is String && allFragments.containsKey(position)) {
                        index = tabbar.getButton(position)
                    }

                    setDefaultFragment(tabbar.getButton(index))
                    tabbar.selectIndex(index)
                    tabbar.setOnTabSelectedListener(object : HomeTabBar.OnTabSelectedListener {
                        override fun onTabSelected(btn: HomeTabBarButton) {
                            // Unlike the cached branch, tab taps here also clear the loading view.
                            showLoading(false)
                            showFragment(btn.fragment)
                        }
                    })

                    showTabBar(true)
                    showLoading(false)
                    // Clears an error view left by an earlier failed attempt that the user
                    // retried.
                    showError(false)
                }
                .onFailed { _, _ -> showError(true) { initBottomNavigation() } }
                .get()
    }

    internal fun setDefaultFragment(btn: HomeTabBarButton?) {
        // A null button, for instance when no tab matched a fragment, leaves the content area
        // empty.
        btn ?: return
        showFragment(btn.fragment)
    }

    internal fun showFragment(fragment: BaseTabFragment?) {
        fragment ?: return
        val manager = supportFragmentManager
        val fragmentTransaction = manager.beginTransaction()
        // Both checks are needed: after recreation the manager may hold the tag while this
        // instance is not added, and adding twice throws.
        if (manager.findFragmentByTag(fragment.getFragmentTag()) == null && !fragment.isAdded)  {
            fragmentTransaction.add(R.id.homeContentLayout, fragment, fragment.getFragmentTag())
        }
        if (currentFragment != null) {
            fragmentTransaction.hide(currentFragment!!)
        }
        fragmentTransaction.show(fragment)
        // Runs at once and does not throw after state is saved, so currentFragment is correct as
        // soon as this returns.
        fragmentTransaction.commitNowAllowingStateLoss()
        currentFragment = fragment
    }

    override fun setStatusBarColor() {
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // TimeUtil.canExit decides whether this is the second press in its window; the first
            // press shows a toast, the second sends the task to the background instead of
            // finishing.
            if (!TimeUtil.canExit()) {
                Toast.makeText(this, "请再按一次退出APP", Toast.LENGTH_SHORT).show()
            } else {
                moveTaskToBack(true)
            }
            // Consumed in both cases, so the default back handling never finishes this activity.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun showDialog(dialogFragment: DialogFragment, tag: String) {
        // A dialog already added or a tag already present is not added again; an empty transaction
        // is still committed in the second case.
        if (!dialogFragment.isAdded) {
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            if (supportFragmentManager.findFragmentByTag(tag) == null) {
                fragmentTransaction.add(dialogFragment, tag)
            }
            fragmentTransaction.commitNowAllowingStateLoss()
        }
    }

    override fun installApk(path: String) {
        startInstall(path)
    }

    private val tabbarRefreshSubscription = object : Subscription<HomeTabbarRefreshEvent>() {
        override fun handleMessage(event: HomeTabbarRefreshEvent) {
            // The event's invest unread count is passed on so the tab bar badges can update.
            mPresenter.queryUnreadMessageCount(tabbar, event.investUnreadCount)
        }
    }

    /**
     * 模块第一次启动时的功能引导界面
     */
    private val moduleFirstStartSubscription = object : Subscription<GuideEvent>() {
        override fun handleMessage(event: GuideEvent) {
            // All three tip images are cleared and shown for every event, even modules the when
            // below does not handle.
            this@HomeActivity.work_tips1.setImageResource(0)
            this@HomeActivity.work_tips2.setImageResource(0)
            this@HomeActivity.work_tips_btn.setImageResource(0)
            this@HomeActivity.work_tips1.visibility = View.VISIBLE
            this@HomeActivity.work_tips2.visibility = View.VISIBLE
            this@HomeActivity.work_tips_btn.visibility = View.VISIBLE

            when (event.module) {
                TabMyFragment::class.java.simpleName -> {
                    // -2 is WRAP_CONTENT; the first tip sits at the top right.
                    val params = FrameLayout.LayoutParams(-2, -2)
                    params.gravity = Gravity.END or Gravity.TOP
                    this@HomeActivity.work_tips1.layoutParams = params
                    GlideApp.with(this@HomeActivity)
                            .load(R.mipmap.new_recently_mine_integral_1)
                            .fitCenter()
                            .into(this@HomeActivity.work_tips1)

                    val params2 = FrameLayout.LayoutParams(-2, -2)
                    params2.gravity = Gravity.END or Gravity.TOP
                    // The event's top1 offset lines the second tip up with the element it points
                    // at.
                    params2.topMargin = event.top1
                    this@HomeActivity.work_tips2.layoutParams = params2
                    GlideApp.with(this@HomeActivity)
                            .load(R.mipmap.new_recently_mine_integral_2)
                            .fitCenter()
                            .into(this@HomeActivity.work_tips2)

                    val params3 = FrameLayout.LayoutParams(-2, -2)
                    params3.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
                    params3.bottomMargin = dimen(R.dimen.dimen_60)
                    this@HomeActivity.work_tips_btn.layoutParams = params3
                    this@HomeActivity.work_tips_btn.setImageResource(R.mipmap.new_recently_work_btn)

                    this@HomeActivity.work_tips_btn.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            this@HomeActivity.work_tips_container.visibility = View.GONE
                            // Hiding the overlay and saving the module as started happen together,
                            // so the guide is recorded only once the user dismisses it.
                            MyPreference.saveModuleHasStarted(event.module)
                            SensorsDataAutoTrackHelper.trackViewOnClick(v)
                        }
                    })
                    // A click listener makes the container clickable, so taps on the overlay are
                    // consumed rather than reaching the views below.
                    this@HomeActivity.work_tips_container.setOnClickListener(object : View.OnClickListener{
                        override fun onClick(v: View?) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v)
                        }
                    })
                    this@HomeActivity.work_tips_container.visibility = View.VISIBLE
                }
                else -> {}
            }
        }
    }

}
