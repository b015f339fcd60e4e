package com.cylelor.dafang.home

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment

import com.alibaba.android.arouter.facade.annotation.Route
import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.baseutils.BasePresenter
import com.cylelor.dafang.baseutils.BaseTabFragment
import com.cylelor.dafang.biz.message.investim.IMInvestUtil
import com.cylelor.dafang.biz.message.investim.InvestAllUnreadCountEvent
import com.cylelor.dafang.events.GuideEvent
import com.cylelor.dafang.events.HomeTabbarRefreshEvent
import com.cylelor.dafang.extensions.dimen
import com.cylelor.dafang.extensions.string
import com.cylelor.dafang.homepages.mine.TabMyFragment
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.responses.RespTabBar
import com.cylelor.dafang.persistent.MyPreference
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.TimeUtil
import com.cylelor.dafang.utils.analysis.AnalyzeScene
import com.cylelor.dafang.utils.im.IMUtil
import com.cylelor.dafang.widget.glide.GlideApp
import com.cylelor.dafang.widget.tabbar.HomeTabBar
import com.cylelor.dafang.widget.tabbar.HomeTabBarButton
import com.calnonex.koala.eventhub.EventBus
import com.calnonex.koala.eventhub.Subscription
import com.calnonex.slothrestme.SlothGson
import com.calnonex.slothrestme.SlothString

@Route(path = RouterUtil.ROUTER_ACTIVITY_HOME)
@AnalyzeScene("/activity/home")
class HomeActivity : BaseActivity(), HomeContract.View {

    var mPresenter: HomePresenter = HomePresenter(this, this)
        set(value) {
            field = value
        }
        get() {
            return field
        }

    override fun setPresenter(presenter: BasePresenter) {
        // Presenters of any other type are ignored, so mPresenter stays a HomePresenter.
        if (presenter is HomePresenter) {
            this.mPresenter = presenter
        }
    }

    /**
     * A login event rebuilds the tab bar from scratch.
     */
    override fun loginEvent() {
        initBottomNavigation()

        IMUtil.login(true)
        IMInvestUtil.login(true)
    }

    private fun initFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        // allFragments is lateinit and is read by initBottomNavigation, so it must be assigned
        // here before onCreate builds the tab bar.
        allFragments = mPresenter.getFragments()
        for (param in allFragments)
            // Fragments already registered under their tag are skipped so the same tab is never
            // added twice.
            if (supportFragmentManager.findFragmentByTag(param.value.getFragmentTag()) == null) {
                transaction.add(R.id.homeContentLayout, param.value, param.value.getFragmentTag())
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        showLoading(true)
        initFragment()
        initBottomNavigation()
        IMUtil.login()
        IMInvestUtil.login()
        EventBus.getDefault().register(moduleFirstStartSubscription)
        EventBus.getDefault().register(tabbarRefreshSubscription)
        EventBus.getDefault().register(investUnreadSubscription)
    }

    override fun onStart() {
        super.onStart()
        mPresenter.start()
    }

    override fun setStatusBarColor() {

    }

    private lateinit var allFragments: Map<String, BaseTabFragment>
    private var currentFragment: BaseTabFragment? = null

    private val tabbarRefreshSubscription = object : Subscription<HomeTabbarRefreshEvent>() {
        override fun handleMessage(event: HomeTabbarRefreshEvent) {
            mPresenter.queryUnreadMessageCount(findViewById(R.id.tabbar), investUnreadCount)
        }
    }

    // The adviser chats' unread count as the adviser engine last reported it; the badge adds it to
    // the server's count each time it is set, whichever tab is open.
    private var investUnreadCount = 0

    private val investUnreadSubscription = object : Subscription<InvestAllUnreadCountEvent>() {
        override fun handleMessage(event: InvestAllUnreadCountEvent) {
            if (!event.success) return
            investUnreadCount = event.count?.toIntOrNull() ?: 0
            mPresenter.queryUnreadMessageCount(findViewById(R.id.tabbar), investUnreadCount)
        }
    }

    private val moduleFirstStartSubscription = object : Subscription<GuideEvent>() {
        override fun handleMessage(event: GuideEvent) {
            findViewById<AppCompatImageView>(R.id.work_tips1).setImageResource(0)
            findViewById<AppCompatImageView>(R.id.work_tips2).setImageResource(0)
            findViewById<AppCompatImageView>(R.id.work_tips_btn).setImageResource(0)
            findViewById<AppCompatImageView>(R.id.work_tips1).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.work_tips2).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.work_tips_btn).visibility = View.VISIBLE
            // Only the TabMyFragment module gets the guide, matched by class simple name. The
            // images are cleared and made visible above for every module, but only this branch
            // shows the container.
            if (event.module == TabMyFragment::class.java.simpleName) {
                val lp1 = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                lp1.gravity = Gravity.END or Gravity.TOP
                findViewById<AppCompatImageView>(R.id.work_tips1).layoutParams = lp1
                GlideApp.with(this@HomeActivity).load(R.mipmap.new_recently_mine_integral_1).fitCenter().into(findViewById<AppCompatImageView>(R.id.work_tips1))

                val lp2 = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                lp2.gravity = Gravity.END or Gravity.TOP
                // The second tip is offset from the top by the pixel value carried in the event.
                lp2.topMargin = event.top1
                findViewById<AppCompatImageView>(R.id.work_tips2).layoutParams = lp2
                GlideApp.with(this@HomeActivity).load(R.mipmap.new_recently_mine_integral_2).fitCenter().into(findViewById<AppCompatImageView>(R.id.work_tips2))

                val lp3 = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                lp3.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
                lp3.bottomMargin = dimen(R.dimen.dimen_60)
                findViewById<AppCompatImageView>(R.id.work_tips_btn).layoutParams = lp3
                findViewById<AppCompatImageView>(R.id.work_tips_btn).setImageResource(R.mipmap.new_recently_work_btn)
                findViewById<AppCompatImageView>(R.id.work_tips_btn).setOnClickListener {
                    findViewById<FrameLayout>(R.id.work_tips_container).visibility = View.GONE
                    // Dismissing the guide also records the module as started.
                    MyPreference.saveModuleHasStarted(event.module)
                }
                // Swallow clicks so the guide overlay blocks the content below it
                findViewById<FrameLayout>(R.id.work_tips_container).setOnClickListener {

                }
                findViewById<FrameLayout>(R.id.work_tips_container).visibility = View.VISIBLE
            }
        }
    }

    private val handler = Handler()
    fun showTabBar(visible: Boolean) {
        if (visible) {
            findViewById<HomeTabBar>(R.id.tabbar).visibility = View.VISIBLE
            mPresenter.queryUnreadMessageCount(findViewById(R.id.tabbar), investUnreadCount)
        } else {
            findViewById<HomeTabBar>(R.id.tabbar).visibility = View.GONE
        }
    }

    fun initBottomNavigation() {
        // The bar stays hidden while its buttons are rebuilt. showTabBar(true) at the end also
        // refreshes the unread count.
        showTabBar(false)
        var selectIndex = 0
        // Use the tab bar config passed in the extras if present, otherwise fetch it
        val cache = getExtraByKey("tabbar")
        // A tab bar config passed as a JSON string in the extras is used directly. If it is
        // missing, not a String or fails to parse, the config is requested from the network
        // instead.
        if (cache != null && cache is String) {
            val resp = SlothGson.fromJson(cache, RespTabBar::class.java)
            if (resp != null) {
                findViewById<HomeTabBar>(R.id.tabbar).reset()
                // Each tab is matched by the path of its direct URI against the keys of
                // allFragments. Tabs with no matching fragment get no button.
                for (tab in resp.info.tabbars) {
                    val uri = Uri.parse(tab.direct)
                    val itemName = uri.path
                    if (itemName != null) {
                        val fragment: BaseTabFragment? = allFragments.get(itemName)
                        fragment?.let {
                            val item = HomeTabBarButton(this@HomeActivity).setFragment(fragment).setTab(tab)
                            findViewById<HomeTabBar>(R.id.tabbar).addItemApply(item)
                        }
                    }
                }
                findViewById<HomeTabBar>(R.id.tabbar).initialise()
                // The "hk" extra picks the starting tab only when it names a known fragment.
                // Otherwise the first button, index 0, is selected.
                val startFragmentTag = getExtraByKey("hk")
                if (startFragmentTag != null && startFragmentTag is String) {
                    if (allFragments.containsKey(startFragmentTag)) {
                        selectIndex = findViewById<HomeTabBar>(R.id.tabbar).getButton(startFragmentTag)
                    }
                }
                // getButton may return null, and setDefaultFragment then shows nothing.
                setDefaultFragment(findViewById<HomeTabBar>(R.id.tabbar).getButton(selectIndex))
                findViewById<HomeTabBar>(R.id.tabbar).selectIndex(selectIndex)
                findViewById<HomeTabBar>(R.id.tabbar).setOnTabSelectedListener { showFragment(it.fragment) }
                showTabBar(true)
                showLoading(false)
                return
            }
        }
        // Both failure paths pass initBottomNavigation as the retry action, so retrying repeats
        // the whole request.
        SlothString.request(RestConstants.TABBAR)
                .onSuccess(RespTabBar::class.java){ resp ->
                    if (resp.error()) {
                        showError(true){
                            initBottomNavigation()
                        }
                        resp.message?.let {
                            showMessage(string(R.string.notice), it)
                        }
                    } else {
                        findViewById<HomeTabBar>(R.id.tabbar).reset()
                        for (tab in resp.info.tabbars) {
                            val uri = Uri.parse(tab.direct)
                            val itemName = uri.path
                            if (itemName != null) {
                                val fragment: BaseTabFragment? = allFragments.get(itemName)
                                fragment?.let {
                                    val item = HomeTabBarButton(this@HomeActivity).setFragment(fragment).setTab(tab)
                                    findViewById<HomeTabBar>(R.id.tabbar).addItemApply(item)
                                }
                            }
                        }
                        findViewById<HomeTabBar>(R.id.tabbar).initialise()
                        val startFragmentTag = getExtraByKey("hk")
                        if (startFragmentTag != null && startFragmentTag is String) {
                            if (allFragments.containsKey(startFragmentTag)) {
                                selectIndex = findViewById<HomeTabBar>(R.id.tabbar).getButton(startFragmentTag)
                            }
                        }
                        setDefaultFragment(findViewById<HomeTabBar>(R.id.tabbar).getButton(selectIndex))
                        findViewById<HomeTabBar>(R.id.tabbar).selectIndex(selectIndex)
                        findViewById<HomeTabBar>(R.id.tabbar).setOnTabSelectedListener {
                            showLoading(false)
                            showFragment(it.fragment)
                        }
                        showTabBar(true)
                        showLoading(false)
                        showError(false)
                    }
                }
                .onFailed { _, _ ->
                    run {
                        showError(true){
                            initBottomNavigation()
                        }
                    }
                }.get()
    }

    fun setDefaultFragment(btn: HomeTabBarButton?) {
        btn?.let {
            showFragment(it.fragment)
        }

    }

    fun showFragment(fragment: BaseTabFragment?) {
        fragment?.let {
            val transaction = supportFragmentManager.beginTransaction()
            // Fragments are added only on first show. Later selections just hide the previous
            // fragment and show this one.
            if (supportFragmentManager.findFragmentByTag(it.getFragmentTag()) == null && !it.isAdded) {
                transaction.add(R.id.homeContentLayout, it, it.getFragmentTag())
            }
            currentFragment?.let { current ->
                transaction.hide(current)
            }
            transaction.show(it)
            // The commit runs synchronously, so currentFragment matches what is on screen once
            // this returns. It is allowed after state is saved, at the cost of that state change
            // being lost.
            transaction.commitNowAllowingStateLoss()
            currentFragment = it
        }
    }

    override fun onResume() {
        // Analytics for the visible tab start before super.onResume and stop before super.onPause,
        // so they track the same span.
        currentFragment?.startAnalyze()
        super.onResume()
    }

    override fun onPause() {
        currentFragment?.stopAnalyze()
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // These subscriptions were registered in onCreate, and each one is removed here.
        EventBus.getDefault().unregister(moduleFirstStartSubscription)
        EventBus.getDefault().unregister(tabbarRefreshSubscription)
        EventBus.getDefault().unregister(investUnreadSubscription)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is always consumed. When TimeUtil.canExit() is false a toast asks for a
            // second press. Otherwise the task is moved to the back rather than finished.
            if (! TimeUtil.canExit()) {
                Toast.makeText(this, "请再按一次退出APP", Toast.LENGTH_SHORT).show()
            } else {
                moveTaskToBack(true)
            }
            return true
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }

    override fun showDialog(dialogFragment: DialogFragment, tag: String) {
        // Showing a dialog that is already added, or whose tag is already present, adds nothing.
        if (!dialogFragment.isAdded) {
            val transaction = supportFragmentManager.beginTransaction()
            if (supportFragmentManager.findFragmentByTag(tag) == null) {
                transaction.add(dialogFragment, tag)
            }
            transaction.commitNowAllowingStateLoss()
        }
    }

    override fun installApk(path: String) {
        startInstall(path)
    }
}
