/*
 * Builds the work tab: a header whose background fades between two colors as the page scrolls, a
 * four-column navigation grid, a banner carousel, a row of up to four recent modules led by the
 * calendar entry, a report notice of up to two lines, a two-column ad grid, and several dialogs
 * that show once. Content comes either from JSON strings passed in as the "work" and "adv" extras,
 * or from two chained requests, where a successful work request triggers the ad request. buildView
 * checks for an upgrade first and calls build only when none is offered or the dialog's click does
 * not start a download. Navigation is saved in MyPreference. Event-bus subscriptions, registered
 * in onCreateView and removed in onDestroyView, redraw the navigation and the recent row when
 * those change elsewhere.
 */
package com.cylelor.crm.mobile.homepages.work

import android.app.Activity
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager

import cn.bingoogolapple.bgabanner.BGABanner

import com.cylelor.crm.mobile.MyApp
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.baseutils.BaseTabFragment
import com.cylelor.crm.mobile.events.NavigationChangedEvent
import com.cylelor.crm.mobile.events.RecentChangedEvent
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.networks.models.Banner
import com.cylelor.crm.mobile.networks.models.Navigation
import com.cylelor.crm.mobile.networks.models.TodayNewStock
import com.cylelor.crm.mobile.networks.models.WorkMessageItem
import com.cylelor.crm.mobile.networks.responses.RespHomeWorkSystemDialog
import com.cylelor.crm.mobile.networks.responses.RespTodayNewStock
import com.cylelor.crm.mobile.networks.responses.RespWork
import com.cylelor.crm.mobile.networks.responses.RespWorkAd
import com.cylelor.crm.mobile.networks.responses.RespWorkCalendarNotify
import com.cylelor.crm.mobile.persistent.MyPreference
import com.cylelor.crm.mobile.utils.DialogManager
import com.cylelor.crm.mobile.utils.InstallUtil
import com.cylelor.crm.mobile.utils.RouterUtil
import com.cylelor.crm.mobile.utils.SystemUtil
import com.cylelor.crm.mobile.utils.TimeUtil
import com.cylelor.crm.mobile.widget.HomeWorkSystemDialog
import com.cylelor.crm.mobile.widget.ProgressDialog
import com.cylelor.crm.mobile.widget.TodayNewStockDialog
import com.cylelor.crm.mobile.widget.UpdateDialog
import com.cylelor.crm.mobile.widget.glide.GlideApp
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.calnonex.koala.eventhub.EventBus
import com.calnonex.koala.eventhub.Subscription
import com.calnonex.slothrestme.SlothGson
import com.calnonex.slothrestme.SlothString

import kotlinx.android.synthetic.main.fragment_tab_work.*
import kotlinx.android.synthetic.main.fragment_tab_work.view.*

class TabWorkFragment : BaseTabFragment() {

    // Last header color computed by the scroll listener, starting at the gradient's first color.
    private var currentColor = ContextCompat.getColor(MyApp.instance, R.color.color_FF3015)
    // Scroll distance in pixels over which the header fade completes, read from dimen_92 in
    // onViewCreated.
    private var height = 0f
    // Red, green and blue channels of the start color, with the per-channel differences to the end
    // color below; all are computed once in onViewCreated so the scroll listener only does
    // arithmetic. For a start channel of 200 and an end channel of 100 the difference is -100.
    private var startR = 0
    private var startG = 0
    private var startB = 0
    private var diffR = 0
    private var diffG = 0
    private var diffB = 0

    // Adapter for the navigation grid; setNavigation replaces its data each time favourites or
    // navigation change.
    private var adapter = AdapterWorkNav(ArrayList())
    // Adapter for the ad grid, filled from the modules of the ad response.
    var adapterAd = AdapterWorkAdv(ArrayList())
    // Main-looper handler used to end the refresh spinner after a delay and to post download
    // progress and toasts to the UI thread.
    val handler = Handler(Looper.getMainLooper())

    // Rebuilds the recent row from the list carried by the event rather than from the saved
    // recents.
    private val recentChangedEvent = object : Subscription<RecentChangedEvent>() {
        override fun handleMessage(event: RecentChangedEvent) {
            initRecent(event.recents)
        }
    }
    // Rebuilds the navigation grid from the favourites and navigation saved in MyPreference.
    private val navigationChangedEvent = object : Subscription<NavigationChangedEvent>() {
        override fun handleMessage(event: NavigationChangedEvent) {
            setNavigation()
        }
    }

    override fun isDarkStatusBar(): Boolean {
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registered here and unregistered in onDestroyView, so the handlers, which touch the
        // layout's views, only fire while the view exists.
        EventBus.default.register(navigationChangedEvent)
        EventBus.default.register(recentChangedEvent)
        // Inflated without a parent, so the root's XML layout params are not applied against a
        // container.
        val view = inflater.inflate(R.layout.fragment_tab_work, null)
        // Below API 23 the header gets no top padding; from API 23 it is pushed down by the status
        // bar height so its content starts below the status bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            view.home_work.setPadding(0, 0, 0, 0)
        } else {
            view.home_work.setPadding(0, statusBarHeight, 0, 0)
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.default.unregister(navigationChangedEvent)
        EventBus.default.unregister(recentChangedEvent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Splits the two gradient colors into channels once, for use by the scroll listener set up
        // in initSearch.
        val startColor = color(R.color.color_FF3015)
        val endColor = color(R.color.color_FF8442)
        startR = Color.red(startColor)
        startG = Color.green(startColor)
        startB = Color.blue(startColor)
        diffR = Color.red(endColor) - startR
        diffG = Color.green(endColor) - startG
        diffB = Color.blue(endColor) - startB
        height = resources.getDimension(R.dimen.dimen_92)

        // Navigation shows four entries per row.
        work_nav_rv.layoutManager = GridLayoutManager(view.context, 4)
        work_nav_rv.setHasFixedSize(true)
        work_nav_rv.adapter = adapter
        // The banner adapter is set here, before any response can call initBannerData.
        initBanner()
        initSearch()
        work_litter_c.setOnClickListener {
            RouterUtil.go(RestConstants.notice())
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        work_search.setOnClickListener {
            // Opens the native customer search module, passing the JSON object {"cst":"customer"}
            // as its parameter.
            RouterUtil.go(RestConstants.nativeModuleURL("/modules/customer/search"), view.context, SlothGson.toJson(hashMapOf("cst" to "customer")))
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        // Ads show two entries per row.
        work_ad_rv.layoutManager = GridLayoutManager(view.context, 2)
        work_ad_rv.setHasFixedSize(true)
        work_ad_rv.adapter = adapterAd

        // Pull-to-refresh re-runs build directly, so the upgrade check in buildView is not
        // repeated.
        work_refresh.setOnRefreshListener {
            build()
        }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun getFragmentTag(): String {
        return MODULE
    }

    // The upgrade callback runs with the check result as receiver: a non-null info shows the
    // update dialog (forced or not), and no upgrade goes straight to build.
    override fun buildView() {
        SystemUtil.checkUpgrade {
            val upgrade = info
            if (upgrade != null) {
                showUpdate(force, upgrade.content, upgrade.android, handler)
            } else {
                build()
            }
        }
    }

    // Loads the page either from extras or from the network, then checks for the system popup.
    // Parsed extras render immediately with no request.
    fun build() {

        var data: RespWork? = null
        var dataAd: RespWorkAd? = null

        // Only String extras are parsed; anything else leaves the response null and falls back to
        // a request.
        val work = getExtraByKey("work")
        if (work is String) {
            data = SlothGson.fromJson(work, RespWork::class.java)
        }
        val adv = getExtraByKey("adv")
        if (adv is String) {
            dataAd = SlothGson.fromJson(adv, RespWorkAd::class.java)
        }
        activity?.intent?.removeExtra("activity_params")
        // requestNavigation returns true only when the work data came from the extra. Because of
        // the short-circuit, requestAdv(dataAd) only runs in that case; otherwise the "adv" extra
        // is ignored and the ads come from the work request's success chain. If "work" is present
        // but "adv" is not, requestAdv fires a request and returns false, and that request's
        // onCompleted stops the spinner instead.
        var isWork = requestNavigation(data)
        if (isWork && requestAdv(dataAd)) {
            // After 500 ms, the spinner is stopped and isFirst receives the recent container's
            // bottom minus dimen_94, read once the new content has had time to lay out.
            work_refresh.postDelayed({
                work_refresh.isRefreshing = false
                isFirst(work_recent_container.bottom - dimen(R.dimen.dimen_94))
            }, 500)

        }
        // Runs on every build, whether data came from extras or the network.
        checkSystemDialog()
    }

    // Renders navigation and banners from the given response and returns true, or requests them
    // and returns false. A missing banner list hides the banner. The network path shows the retry
    // error view on an error response or failure, with build as the retry.
    private fun requestNavigation(resp: RespWork? = null): Boolean {
        if (resp != null) {
            if (resp.info.navigation != null) {
                initNav(resp.info.navigation)
            }
            if (resp.info.banners != null) {
                initBannerData(resp.info.banners)
            } else {
                work_banner.visibility = View.GONE
            }
            return true
        }

        SlothString.request(RestConstants.WORK)
                .onSuccess(RespWork::class.java) {
                    if (it.error()) {
                        showError(true, R.id.work_error) {
                            build()
                        }
                        return@onSuccess
                    }
                    if (it.info.navigation != null) {
                        initNav(it.info.navigation)
                    }
                    if (it.info.banners != null) {
                        initBannerData(it.info.banners)
                    } else {
                        work_banner.visibility = View.GONE
                    }
                    // Ads are fetched only after a successful work response, so a failed work
                    // request leaves the ad grid unchanged.
                    requestAdv()
                }
                .onFailed { _, _ ->
                    showError(true, R.id.work_error) {
                        build()
                    }
                }
                .onCompleted {
                    // Stops the spinner 500 ms after the request ends either way; the safe call
                    // covers a view that was destroyed meanwhile.
                    handler.postDelayed({
                        work_refresh?.isRefreshing = false
                    }, 500)
                }
                .get()
        return false
    }

    // Renders ads and the report notice from the given response and returns true, or requests them
    // and returns false.
    private fun requestAdv(resp: RespWorkAd? = null): Boolean {
        if (resp != null) {
            adapterAd.setData(resp.info.modules)
            // The notice shows only when there is at least one report. Tapping it hides the new
            // badge, saves the first report's time (which initMessage compares to show the badge)
            // and opens the report web module.
            if (!resp.info.homePageReport.isEmpty()) {
                //            工作页面消息
                initMessage(resp.info.homePageReport)
                work_notice_container.visibility = View.VISIBLE
                work_notice_container.setOnClickListener {
                    work_notice_new.visibility = View.GONE
                    MyPreference.save("work_notice_time", resp.info.homePageReport[0].time)
                    RouterUtil.go(RestConstants.webModuleURL(resp.info.notice, string(R.string.work_report)), activity)
                    SensorsDataAutoTrackHelper.trackViewOnClick(it)
                }
            } else {
                work_notice_container.visibility = View.GONE
            }
            return true
        }

        SlothString.request(RestConstants.WORK_ADV)
                .onSuccess(RespWorkAd::class.java) {
                    // The response can arrive after the view is destroyed; the layout's views are
                    // then null and nothing is drawn.
                    if (work_recent_container == null) {
                        return@onSuccess
                    }
                    if (it.error()) {
                        showError(true, R.id.work_error) {
                            build()
                        }
                        return@onSuccess
                    }
                    // isFirst gets the recent container's bottom minus dimen_94 before the ad data
                    // is set.
                    isFirst(work_recent_container.bottom - dimen(R.dimen.dimen_94))
                    adapterAd.setData(it.info.modules)
                    if (!it.info.homePageReport.isEmpty()) {
                        //            工作页面消息
                        initMessage(it.info.homePageReport)
                        work_notice_container.visibility = View.VISIBLE
                        work_notice_container.setOnClickListener { view ->
                            work_notice_new.visibility = View.GONE
                            MyPreference.save("work_notice_time", it.info.homePageReport[0].time)
                            RouterUtil.go(RestConstants.webModuleURL(it.info.notice, string(R.string.work_report)), activity)
                            SensorsDataAutoTrackHelper.trackViewOnClick(view)
                        }
                    } else {
                        work_notice_container.visibility = View.GONE
                    }
                    // The error view is hidden only here, so an error shown by the work request
                    // stays until the ad request succeeds.
                    showError(false, R.id.work_error)
                }
                .onFailed { _, _ ->
                    showError(true, R.id.work_error) {
                        build()
                    }
                }
                .onCompleted {
                    handler.postDelayed({
                        work_refresh?.isRefreshing = false
                    }, 500)
                }
                .get()
        return false
    }

    // Redraws the recent row: the calendar entry always comes first and at most four entries are
    // shown. The navigation object passed in, or the one read from MyPreference, is changed in
    // place.
    private fun initRecent(recent: Navigation? = null) {
        if (work_recent_container == null) return
        work_recent_container.removeAllViews()
        val navigation = recent ?: MyPreference.recent
        // Each slot is a quarter of the screen width and is placed by its start margin in the
        // FrameLayout; on a 1080 px screen slots are 270 px wide and the third starts at 540 px.
        val navItemWidth = widthPixels / 4
        // Moves the calendar entry to the front: inserting it at 0 shifts the rest by one, so the
        // old copy sits at indexOfCa + 1. For [A, B, Cal], index 2 gives [Cal, A, B, Cal], and
        // removing index 3 leaves [Cal, A, B].
        val indexOfCa = navigation.items.indexOfFirst {
            it.module == "modules_calendar"
        }
        if (indexOfCa != -1) {
            navigation.items.add(0, navigation.items[indexOfCa])
            navigation.items.removeAt(indexOfCa + 1)
        } else {
            // Without a calendar entry, an entry with no icon, marked not clickable, is put first
            // so the slot always exists.
            val item = Navigation.Navi()
            item.direct = RestConstants.calendar()
            item.icon = ""
            item.title = "工作日历"
            item.isClickable = false
            item.module = "modules_calendar"
            navigation.items.add(0, item)
        }
        // Keeps only the first four entries, as a subList view backed by the longer list.
        if (navigation.items.size > 4) {
            navigation.items = navigation.items.subList(0, 4)
        }
        navigation.items.forEachIndexed { index, navi ->
            if (index < 4) {
                val module = ViewRecentModule(work_recent_container.context)
                module.setModule(navi)
                // The tag lets showAnim find the calendar view later.
                module.tag = navi.module
                val layoutParams = FrameLayout.LayoutParams(navItemWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
                layoutParams.marginStart = index * navItemWidth
                work_recent_container.addView(module, layoutParams)
            }
        }
        // Queried after every rebuild, because rebuilding replaces the view that carries the
        // animation.
        queryCalendarNotify()
    }

    // Turns the calendar animation on only when the response is not an error, its info map is
    // non-empty, "hasnotify" is not "0" and today differs from the saved "day_calendar_notify"
    // value; every other outcome, including a failure, turns it off. A missing "hasnotify" key
    // passes the check, because null is not "0".
    private fun queryCalendarNotify() {
        SlothString.request(RestConstants.DAY_CALENDAR_NOTIFY)
                .param("date", TimeUtil.today)
                .onSuccess(RespWorkCalendarNotify::class.java) {
                    if (it.error()) {
                        showAnim(false)
                        return@onSuccess
                    }
                    if (it.info == null || it.info.isEmpty()) {
                        showAnim(false)
                        return@onSuccess
                    }
                    if (!(it.info["hasnotify"] != "0")) {
                        showAnim(false)
                        return@onSuccess
                    }
                    if (TimeUtil.today == MyPreference.get("day_calendar_notify")) {
                        showAnim(false)
                        return@onSuccess
                    }
                    showAnim(true)
                }
                .onFailed { _, _ ->
                    showAnim(false)
                }
                .get()
    }

    private fun showAnim(action: Boolean) {
        // Returns quietly when the container is gone or holds no view tagged as the calendar.
        val view = (work_recent_container?.findViewWithTag<View>("modules_calendar") as ViewRecentModule?) ?: return
        view.showAnim(action)
    }

    // Fills the two fixed notice rows from the first two reports. Each report is measured with a
    // paint at the 12-dimension text size. Its width is capped at the screen width minus fixed
    // margins and the time's width. For example, a 1080 px screen with 121 px of fixed dimensions
    // and a 100 px time leaves 859 px, so a 900 px report is limited to 859 px and a 500 px report
    // wraps its content.
    private fun initMessage(list: MutableList<WorkMessageItem>) {
        val paint = Paint()
        paint.textSize = dimen(R.dimen.dimen_12).toFloat()
        list.forEachIndexed { index, workMessageItem ->
            if (index == 0) {
                val textWidth = paint.measureText(workMessageItem.time)
                val reportWidth = paint.measureText(workMessageItem.report)
                val realWidth = widthPixels - dimen(R.dimen.dimen_35) - dimen(R.dimen.dimen_60) - textWidth - dimen(R.dimen.dimen_18) - dimen(R.dimen.dimen_8)
                work_notice1_time.text = workMessageItem.time
                work_notice1_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimen(R.dimen.dimen_12).toFloat())
                work_notice1_time.setTextColor(color(R.color.color_999999))
                if (realWidth > reportWidth) {
                    val linearBox = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    linearBox.marginEnd = dimen(R.dimen.dimen_8)
                    work_notice1_message.layoutParams = linearBox
                } else {
                    val linearBox = LinearLayout.LayoutParams(realWidth.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
                    linearBox.marginEnd = dimen(R.dimen.dimen_8)
                    work_notice1_message.layoutParams = linearBox
                }
                work_notice1_message.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimen(R.dimen.dimen_12).toFloat())
                work_notice1_message.setTextColor(color(R.color.color_333333))
                work_notice1_message.text = workMessageItem.report
            } else {
                if (index == 1) {
                    val textWidth = paint.measureText(workMessageItem.time)
                    val reportWidth = paint.measureText(workMessageItem.report)
                    val realWidth = widthPixels - dimen(R.dimen.dimen_35) - dimen(R.dimen.dimen_60) - textWidth - dimen(R.dimen.dimen_18) - dimen(R.dimen.dimen_8)
                    work_notice2_time.text = workMessageItem.time
                    work_notice2_time.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimen(R.dimen.dimen_12).toFloat())
                    work_notice2_time.setTextColor(color(R.color.color_999999))
                    if (realWidth > reportWidth) {
                        val linearBox = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        linearBox.marginEnd = dimen(R.dimen.dimen_8)
                        work_notice2_message.layoutParams = linearBox
                    } else {
                        val linearBox = LinearLayout.LayoutParams(realWidth.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
                        linearBox.marginEnd = dimen(R.dimen.dimen_8)
                        work_notice2_message.layoutParams = linearBox
                    }
                    work_notice2_message.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimen(R.dimen.dimen_12).toFloat())
                    work_notice2_message.setTextColor(color(R.color.color_333333))
                    work_notice2_message.text = workMessageItem.report
                } else {
                    // only the first two reports are shown
                    return@forEachIndexed
                }
            }
            // The badge shows unless the first report's time equals the time saved when the notice
            // was last opened.
            if (list.isNotEmpty()) {
                val time = list[0].time
                if (MyPreference.get("work_notice_time") == time) {
                    work_notice_new.visibility = View.GONE
                } else {
                    work_notice_new.visibility = View.VISIBLE
                }
            } else {
                work_notice_new.visibility = View.GONE
            }
        }
    }

    // Only banners with both an image url and a redirect are kept. Autoplay is on only with more
    // than one banner, and the banner is made visible even when the filtered list is empty.
    private fun initBannerData(banner: MutableList<Banner>?) {
        val list = ArrayList<Banner>()
        banner?.forEach {
            if (!it.url.isNullOrEmpty() && !it.redirect.isNullOrEmpty()) {
                list.add(it)
            }
        }
        if (work_banner != null) {
            if (list.size > 1) {
                work_banner.setAutoPlayAble(true)
            } else {
                work_banner.setAutoPlayAble(false)
            }
            work_banner.setData(list, null)
            work_banner.visibility = View.VISIBLE
        }

    }

    // The grid shows the saved favourites, followed by a "more" entry only when there are fewer
    // favourites than navigation items. With no favourites it shows just the "more" entry, or
    // nothing when the saved navigation is empty too.
    private fun setNavigation() {
        val list = ArrayList<Navigation.Navi>()
        val favouritesModules = MyPreference.favouritesModules
        if (favouritesModules.items.isNotEmpty()) {
            list.addAll(favouritesModules.items)
            if (favouritesModules.items.size < MyPreference.navigation.items.size) {
                val more = Navigation.Navi()
                more.title = "更多"
                more.direct = "dafang://dafang.com/modules/work/more"
                more.module = "modules_all"
                list.add(more)
            }
        } else {
            if (MyPreference.navigation.items.isNotEmpty()) {
                val more = Navigation.Navi()
                more.title = "更多"
                more.direct = "dafang://dafang.com/modules/work/more"
                more.module = "modules_all"
                list.add(more)
            }
        }
        adapter.setData(list)
    }

    // Shows the new-stock dialog at most once a day, keyed on the saved time of the last showing.
    // Its target is the calendar entry's link plus a detail path with today's date, so nothing
    // happens when the navigation has no calendar entry.
    private fun checkNewStock(nav: Navigation) {
        val get = MyPreference.get("new_stock_dialog_time")
        if (TimeUtil.isToday(get)) return
        val target = nav.items.firstOrNull {
            it.module == "modules_calendar"
        }
        if (target != null) {
            queryNewStock(target.direct + "/detail/sg?tradedate=" + TimeUtil.today)
        }
    }

    // Without a failure handler, a failed request simply shows no dialog.
    private fun queryNewStock(target: String) {
        SlothString.request(RestConstants.HOME_TODAY_NEW_STOCK)
                .param("tradedate", TimeUtil.today)
                .onSuccess(RespTodayNewStock::class.java) {
                    if (it.error()) return@onSuccess
                    it.info?.let { info ->
                        showNewStockDialog(info, target)
                    }
                }
                .get()
    }

    // The time is saved before showing, so the daily limit holds even if the dialog is dismissed
    // right away; it is stored as epoch milliseconds and read back by checkNewStock.
    private fun showNewStockDialog(data: MutableList<TodayNewStock>, target: String) {
        if (data.isEmpty()) return
        val dialog = TodayNewStockDialog()
        dialog.setConfirm(target)
        dialog.showData(data)
        MyPreference.save("new_stock_dialog_time", System.currentTimeMillis().toString())
        DialogManager.show(dialog, fragmentManager, "newStockDialog")
    }

    // Entries with an empty link are dropped before saving. The order matters: setNavigation and
    // initRecent read the saved copy, so saving comes first. checkNewStock still gets the
    // unfiltered navigation.
    private fun initNav(nav: Navigation) {
        val navigation = Navigation()
        navigation.items.addAll(nav.items.filter {
            it.direct.isNotEmpty()
        })
        MyPreference.saveNavigation(navigation)
        setNavigation()
        initRecent()
        checkNewStock(nav)
    }

    // Shows the latest popup once per distinct "created" value, saved before showing; error
    // responses and failures show nothing.
    private fun checkSystemDialog() {
        SlothString.request(RestConstants.HOME_POPUP_LAST)
                .onSuccess(RespHomeWorkSystemDialog::class.java) {
                    if (it.error()) return@onSuccess
                    val data = it.info
                    if (data != null) {
                        if (MyPreference.get("home_work_system_dialog") != data.created) {
                            val dialog = HomeWorkSystemDialog()
                            dialog.setData(data)
                            MyPreference.save("home_work_system_dialog", data.created)
                            DialogManager.show(dialog, fragmentManager, "home_work_system_dialog")
                        }
                    }
                }
                .onFailed { _, _ ->
                }
                .get()
    }

    // Each banner page loads its url center-cropped without animation, only while the fragment has
    // a context, and opens the banner's redirect when tapped.
    private fun initBanner() {
        val adapter = BGABanner.Adapter<AppCompatImageView, Banner> { _, itemView, model, _ ->
            context?.let {
                GlideApp.with(it).load(model?.url).centerCrop().dontAnimate().into(itemView)
            }
            itemView.setOnClickListener {
                RouterUtil.go(model?.redirect, activity)
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }
        work_banner.setAdapter(adapter)
    }

    // Blends the header color channel by channel as scrollY / height goes from 0 to 1, and stops
    // updating past 1. With a height of 276 px, a scroll of 138 px gives 0.5, so a channel going
    // from 200 toward 100 becomes 150.
    private fun initSearch() {
        work_nested_scrollview.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY: Int, _, _ ->
            val percentage = scrollY / height
            if (percentage <= 1) {
                val r = startR + diffR * percentage
                val g = startG + diffG * percentage
                val b = startB + diffB * percentage
                currentColor = Color.argb(0xff, r.toInt(), g.toInt(), b.toInt())
                home_work.setBackgroundColor(currentColor)
            }
        })
    }

    // Shows a non-cancelable update dialog. Choosing to download fetches the package and reports
    // progress: -1 closes the progress dialog, 100 closes it, toasts the file path and starts
    // installation, and any other value updates the progress dialog. Any click that does not
    // download goes on to build.
    fun showUpdate(force: Boolean, content: String, url: String, handler: Handler) {

        val updateDialog = UpdateDialog(force)
        val progressDialog = ProgressDialog()
        updateDialog.isCancelable = false
        progressDialog.isCancelable = false

        updateDialog.setContent(content)
        updateDialog.setClickBlock {
            if (download) {
                SystemUtil.downloadUpdateApk(url) {
                    if (progress == -1) {
                        progressDialog.dismissAllowingStateLoss()
                        return@downloadUpdateApk
                    }
                    // Called on every progress callback; showDialog's isAdded check turns repeat
                    // calls into no-ops.
                    showDialog(progressDialog, "progressDialog")
                    handler.post {
                        progressDialog.setContent(progress)
                    }
                    if (progress == 100) {
                        progressDialog.dismissAllowingStateLoss()
                        handler.post {
                            SystemUtil.showToast("安装包下载路径" + file)
                        }
                        InstallUtil.install(context as Activity, file)
                    }
                }
            } else {
                build()
            }
        }
        showDialog(updateDialog, "updateDialog")
    }

    // Adds the dialog only when it is not already added and no fragment holds the tag. The
    // transaction commits now, so isAdded is already true on the next call, and it allows state
    // loss so committing after the state is saved does not throw.
    internal fun showDialog(dialogFragment: DialogFragment, tag: String) {
        if (!dialogFragment.isAdded) {
            val fragmentTransaction = (context as FragmentActivity).supportFragmentManager.beginTransaction()
            if ((context as FragmentActivity).supportFragmentManager.findFragmentByTag(tag) == null) {
                fragmentTransaction.add(dialogFragment, tag)
            }
            fragmentTransaction.commitNowAllowingStateLoss()
        }
    }

    companion object {
        /**
         * Returned as this fragment's tag by getFragmentTag.
         */
        const val MODULE = "/tab/work"
    }

}
