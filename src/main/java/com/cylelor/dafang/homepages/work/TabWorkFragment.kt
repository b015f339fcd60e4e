/*
 * Builds the work tab screen. It shows a four-column navigation grid, a banner carousel, a row of
 * four recent modules led by a calendar tile, up to two report lines with a "new" marker, and a
 * two-column module grid, under a header whose background color blends between two colors as the
 * page scrolls. buildView first checks for an upgrade, and build() runs once there is no upgrade
 * or the user declines the download. build() applies JSON taken from the host's extras when
 * present; otherwise it requests the work endpoint and then the ad endpoint. Navigation is saved
 * to MyPreference, and setNavigation and initRecent read it back from there. The two event-bus
 * subscriptions redraw those parts when they change elsewhere.
 */
package com.cylelor.dafang.homepages.work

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
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.bgabanner.BGABanner

import com.cylelor.dafang.MyApp
import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseTabFragment
import com.cylelor.dafang.events.NavigationChangedEvent
import com.cylelor.dafang.events.RecentChangedEvent
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.models.Banner
import com.cylelor.dafang.networks.models.Navigation
import com.cylelor.dafang.networks.models.TodayNewStock
import com.cylelor.dafang.networks.models.WorkMessageItem
import com.cylelor.dafang.networks.responses.RespHomeWorkSystemDialog
import com.cylelor.dafang.networks.responses.RespTodayNewStock
import com.cylelor.dafang.networks.responses.RespWork
import com.cylelor.dafang.networks.responses.RespWorkAd
import com.cylelor.dafang.networks.responses.RespWorkCalendarNotify
import com.cylelor.dafang.persistent.MyPreference
import com.cylelor.dafang.utils.DialogManager
import com.cylelor.dafang.utils.InstallUtil
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.SystemUtil
import com.cylelor.dafang.utils.TimeUtil
import com.cylelor.dafang.widget.HomeWorkSystemDialog
import com.cylelor.dafang.widget.MySwipeRefreshLayout
import com.cylelor.dafang.widget.ProgressDialog
import com.cylelor.dafang.widget.TodayNewStockDialog
import com.cylelor.dafang.widget.UpdateDialog
import com.cylelor.dafang.widget.glide.GlideApp
import com.calnonex.koala.eventhub.EventBus
import com.calnonex.koala.eventhub.Subscription
import com.calnonex.slothrestme.SlothGson
import com.calnonex.slothrestme.SlothString

// 工作 tab
class TabWorkFragment : BaseTabFragment() {
    
    /**
     * The start channels and the end-minus-start differences are filled once in onViewCreated and
     * read by the scroll listener from initSearch to blend the header color.
     */
    private var startR = 0
    private var startG = 0
    private var startB = 0
    private var diffR = 0
    private var diffG = 0
    private var diffB = 0
    /**
     * Scroll distance in pixels over which the header color moves from the start color to the end
     * color, read from dimen_92.
     */
    private var height = 0f
    /**
     * Last color applied to the home_work background. The scroll listener changes it only while
     * the blend factor is at most 1.
     */
    private var currentColor = ContextCompat.getColor(MyApp.instance, R.color.color_FF3015)
    
    /**
     * Both adapters are created once with empty lists and refilled through setData, so each
     * RecyclerView keeps the same adapter across refreshes.
     */
    private var adapter = AdapterWorkNav(arrayListOf())
    private var adapterAd = AdapterWorkAdv(arrayListOf())
    
    /**
     * Main-looper handler used to post progress text, the download toast and the delayed stop of
     * the refresh spinner onto the main thread.
     */
    val handler = Handler(Looper.getMainLooper())
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The subscriptions are registered here and unregistered in onDestroyView, so they live
        // exactly as long as the view they redraw.
        EventBus.default.register(navigationChangedEvent)
        EventBus.default.register(recentChangedEvent)
        val view = inflater.inflate(R.layout.fragment_tab_work, null)
        
        // Below API 23 the frame gets no top padding; from M on it is padded by statusBarHeight so
        // the header content starts below the status bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            view.findViewById<FrameLayout>(com.cylelor.crm.mobile.R.id.home_work).setPadding(0, 0, 0, 0)
        } else {
            view.findViewById<FrameLayout>(com.cylelor.crm.mobile.R.id.home_work).setPadding(0, statusBarHeight, 0, 0)
        }
        return view
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.default.unregister(navigationChangedEvent)
        EventBus.default.unregister(recentChangedEvent)
    }
    
    // 导航栏变化
    private val navigationChangedEvent = object : Subscription<NavigationChangedEvent>() {
        // Rebuilds the navigation grid from the stored favourites and navigation; it does not use
        // the event's payload.
        override fun handleMessage(event: NavigationChangedEvent) {
            setNavigation()
        }
    }
    // 最近变化
    private val recentChangedEvent = object : Subscription<RecentChangedEvent>() {
        // Passes the event's recents to initRecent, which uses them instead of the stored recents.
        override fun handleMessage(event: RecentChangedEvent) {
            initRecent(event.recents)
        }
    }
    
    override fun getFragmentTag(): String {
        return MODULE
    }
    
    override fun isDarkStatusBar(): Boolean {
        return false
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Splits both header colors into channels once. For example, a start green of 40 and an
        // end green of 100 give diffG 60, so halfway through the scroll green becomes 70.
        val start = color(R.color.color_FF3015)
        val end = color(R.color.color_FF8442)
        startR = Color.red(start)
        startG = Color.green(start)
        startB = Color.blue(start)
        diffR = Color.red(end) - startR
        diffG = Color.green(end) - startG
        diffB = Color.blue(end) - startB
        height = resources.getDimension(R.dimen.dimen_92)
        
        // The navigation grid has four columns, matching the four-wide recent row.
        requireView().findViewById<RecyclerView>(R.id.work_nav_rv).layoutManager = GridLayoutManager(view.context, 4)
        requireView().findViewById<RecyclerView>(R.id.work_nav_rv).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.work_nav_rv).adapter = adapter
        
        initBanner()
        initSearch()
        
        requireView().findViewById<FrameLayout>(R.id.work_litter_c).setOnClickListener {
            RouterUtil.go(RestConstants.notice())
        }
        requireView().findViewById<LinearLayout>(R.id.work_search).setOnClickListener {
            RouterUtil.go(RestConstants.nativeModuleURL("/modules/customer/search"), view.context,
                    SlothGson.toJson(hashMapOf("cst" to "customer")))
        }
        
        requireView().findViewById<RecyclerView>(R.id.work_ad_rv).layoutManager = GridLayoutManager(view.context, 2)
        requireView().findViewById<RecyclerView>(R.id.work_ad_rv).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.work_ad_rv).adapter = adapterAd
        // Pulling to refresh reruns the whole build, including the system popup check at its end.
        requireView().findViewById<MySwipeRefreshLayout>(R.id.work_refresh).setOnRefreshListener {
            build()
        }
        super.onViewCreated(view, savedInstanceState)
    }
    
    override fun buildView() {
        // The upgrade check runs first, and build() is reached only from here or from the update
        // dialog. While an update dialog is showing, the tab stays unbuilt until the user declines
        // the download.
        SystemUtil.checkUpgrade {
            val upgrade = info
            if (upgrade != null) showUpdate(force, upgrade.content, upgrade.android, handler)
            else build()
        }
    }
    
    /**
     * Both dialogs are made non-cancelable, so the user must use the update dialog's buttons. With
     * download chosen, the progress callback drives the progress dialog: -1 dismisses it, each
     * other value shows it and posts the number, and 100 also dismisses it, toasts the file path
     * and starts install. Any other choice continues with build().
     */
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
                    } else {
                        // Called on every progress report; showDialog ignores repeats because the
                        // dialog is already added.
                        showDialog(progressDialog, "progressDialog")
                        handler.post { progressDialog.setContent(progress) }
                        
                        if (progress == 100) {
                            progressDialog.dismissAllowingStateLoss()
                            handler.post { SystemUtil.showToast("安装包下载路径" + file) }
                            // Casts the context to Activity, so the fragment must still be
                            // attached when the download reaches 100.
                            InstallUtil.install(context as Activity, file)
                        }
                    }
                }
            } else {
                build()
            }
        }
        showDialog(updateDialog, "updateDialog")
    }
    
    /**
     * Does nothing if the dialog is already added. If another fragment already holds the tag, it
     * commits an empty transaction instead of adding a duplicate. commitNowAllowingStateLoss runs
     * synchronously and does not throw after the state has been saved.
     */
    internal fun showDialog(dialogFragment: DialogFragment, tag: String) {
        if (dialogFragment.isAdded.not()) {
            val ft = (context as FragmentActivity).supportFragmentManager.beginTransaction()
            if ((context as FragmentActivity).supportFragmentManager.findFragmentByTag(tag) == null) {
                ft.add(dialogFragment, tag)
            }
            ft.commitNowAllowingStateLoss()
        }
    }
    
    /**
     * Takes prefetched JSON from the "work" and "adv" extras; a non-String value is ignored and
     * treated as missing. It then drops "activity_params" from the host intent and starts the
     * navigation and ad loading. checkSystemDialog always runs afterwards, whichever path was
     * taken.
     */
    fun build() {
        var tab: RespWork? = null
        var advResp: RespWorkAd? = null
        
        val workData = getExtraByKey("work")
        if (workData != null && workData is String) {
            tab = SlothGson.fromJson(workData, RespWork::class.java)
        }
        val advData = getExtraByKey("adv")
        if (advData != null && advData is String) {
            advResp = SlothGson.fromJson(advData, RespWorkAd::class.java)
        }
        activity?.intent?.removeExtra("activity_params")
        
        // requestNavigation returns true only for prefetched data, and && skips requestAdv
        // otherwise. On the network path the ad request is started from the work response instead.
        // If only "work" was prefetched, requestAdv(null) goes to the network and returns false,
        // so this block is skipped and the network callbacks stop the spinner.
        if (requestNavigation(tab) && requestAdv(advResp)) {
            requireView().findViewById<MySwipeRefreshLayout>(R.id.work_refresh).postDelayed({
                requireView().findViewById<MySwipeRefreshLayout>(R.id.work_refresh).isRefreshing = false
                // Passes the recent row's bottom edge minus dimen_94, the same value the network
                // ad path passes.
                isFirst(requireView().findViewById<FrameLayout>(R.id.work_recent_container).bottom - dimen(R.dimen.dimen_94))
            }, 500)
        }
        checkSystemDialog()
    }
    
    private fun requestNavigation(work: RespWork? = null): Boolean {
        // Prefetched data is applied synchronously. A missing banner list hides the banner, and a
        // missing navigation leaves the grid as it is.
        if (work != null) {
            work.info.navigation?.let { initNav(it) }
            if (work.info.banners != null) {
                initBannerData(work.info.banners)
            } else requireView().findViewById<BGABanner>(R.id.work_banner).visibility = View.GONE
            return true
        }
        // Network path: the response is applied only if the fragment still has a view. An error
        // response or a failure shows the work_error view with build() as its retry action.
        SlothString.request(RestConstants.WORK).onSuccess(RespWork::class.java) { resp ->
            if (view == null) return@onSuccess
            if (resp.error()) {
                showError(true, R.id.work_error) { build() }
                return@onSuccess
            }
            resp.info.navigation?.let { initNav(it) }
            if (resp.info.banners != null) {
                initBannerData(resp.info.banners)
            } else requireView().findViewById<BGABanner>(R.id.work_banner).visibility = View.GONE
            // Ads are requested only after a successful work response, so a failed work request
            // never loads ads.
            requestAdv()
        }.onFailed { _, _ ->
            showError(true, R.id.work_error) { build() }
        }.onCompleted {
            // onCompleted runs after success or failure; it hides the spinner after 500 ms if the
            // view still exists by then.
            handler.postDelayed({
                if (view?.findViewById<MySwipeRefreshLayout>(R.id.work_refresh) != null)
                    requireView().findViewById<MySwipeRefreshLayout>(R.id.work_refresh).isRefreshing = false
            }, 500)
        }.get()
        // False tells build() that the data will arrive asynchronously.
        return false
    }
    
    private fun requestAdv(adv: RespWorkAd? = null): Boolean {
        // Returns true only when prefetched ad data was applied synchronously. The network branch
        // returns false right away and fills the views in its callback.
        var result = false
        if (adv != null) {
            adapterAd.setData(adv.info.modules)
            if (adv.info.homePageReport.isNotEmpty()) {
                initMessage(adv.info.homePageReport)
                requireView().findViewById<RelativeLayout>(R.id.work_notice_container).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.work_notice_container).setOnClickListener {
                    requireView().findViewById<View>(R.id.work_notice_new).visibility = View.GONE
                    // Saves the newest report's time on click; initMessage compares this value
                    // with list[0].time, so the marker stays hidden until a newer report arrives.
                    MyPreference.save("work_notice_time", adv.info.homePageReport[0].time)
                    RouterUtil.go(RestConstants.webModuleURL(adv.info.notice, string(R.string.work_report)), activity)
                }
            } else {
                requireView().findViewById<RelativeLayout>(R.id.work_notice_container).visibility = View.GONE
            }
            result = true
        } else {
            SlothString.request(RestConstants.WORK_ADV).onSuccess(RespWorkAd::class.java) { resp ->
                if (view?.findViewById<FrameLayout>(R.id.work_recent_container) == null) return@onSuccess
                if (resp.error()) {
                    showError(true, R.id.work_error) { build() }
                    return@onSuccess
                }
                // Reports the recent row's position before the ad data changes the layout.
                isFirst(requireView().findViewById<FrameLayout>(R.id.work_recent_container).bottom - dimen(R.dimen.dimen_94))
                
                adapterAd.setData(resp.info.modules)
                if (resp.info.homePageReport.isNotEmpty()) {
                    initMessage(resp.info.homePageReport)
                    requireView().findViewById<RelativeLayout>(R.id.work_notice_container).visibility = View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.work_notice_container).setOnClickListener {
                        requireView().findViewById<View>(R.id.work_notice_new).visibility = View.GONE
                        MyPreference.save("work_notice_time", resp.info.homePageReport[0].time)
                        RouterUtil.go(RestConstants.webModuleURL(resp.info.notice, string(R.string.work_report)), activity)
                    }
                } else {
                    requireView().findViewById<RelativeLayout>(R.id.work_notice_container).visibility = View.GONE
                }
                
                // The error view is hidden only here, after a successful ad response.
                showError(false, R.id.work_error)
            }.onFailed { _, _ ->
                showError(true, R.id.work_error) { build() }
            }.onCompleted {
                handler.postDelayed({
                    if (view?.findViewById<MySwipeRefreshLayout>(R.id.work_refresh) != null)
                        requireView().findViewById<MySwipeRefreshLayout>(R.id.work_refresh).isRefreshing = false
                }, 500)
            }.get()
        }
        return result
    }
    
    // 最近
    private fun initRecent(recent: Navigation? = null) {
        // Builds the four-tile recent row from the event's list or the stored one, always with the
        // calendar tile first. Tiles are placed by margin in a FrameLayout, each widthPixels/4
        // wide; with widthPixels 1080, w is 270 and the tile at index 2 starts at 540.
        if (requireView().findViewById<FrameLayout>(R.id.work_recent_container) == null) return
        requireView().findViewById<FrameLayout>(R.id.work_recent_container).removeAllViews()
        val result = recent ?: MyPreference.getRecent()
        val w = widthPixels / 4
        
        // Moves the existing calendar item to the front. For [A, B, cal, D], index is 2: inserting
        // at 0 gives [cal, A, B, cal, D], and removing index 3 leaves [cal, A, B, D].
        if (result.items.any { it.module == "modules_calendar" }) {
            val index = result.items.indexOfFirst { it.module == "modules_calendar" }
            val recentModule = result.items[index]
            result.items.add(0, recentModule)
            result.items.removeAt(index + 1)
        } else {
            // Without a calendar item, a placeholder is inserted with an empty icon and clickable
            // set to false.
            val calendar = Navigation.Navi()
            calendar.direct = RestConstants.calendar()
            calendar.icon = ""
            calendar.title = "工作日历"
            calendar.clickable = false
            calendar.module = "modules_calendar"
            result.items.add(0, calendar)
        }
        
        // 默认显示4个
        if (result.items.size > 4) {
            // Keeps the first four items, the calendar tile and three others.
            result.items = result.items.subList(0, 4)
        }
        
        result.items.forEachIndexed { index, it ->
            if (index < 4) {
                val view = ViewRecentModule(requireView().findViewById<FrameLayout>(R.id.work_recent_container).context)
                view.setModule(it)
                // The module name is used as the tag so showAnim can find the calendar tile with
                // findViewWithTag.
                view.tag = it.module
                val param = FrameLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT)
                param.marginStart = index * w
                requireView().findViewById<FrameLayout>(R.id.work_recent_container).addView(view, param)
            }
        }
        // Runs after the tiles are added, so showAnim can find the calendar tile.
        queryCalendarNotify()
    }
    
    private fun queryCalendarNotify() {
        // The animation is turned on only when the response is not an error, info is non-empty,
        // hasnotify is not "0", and day_calendar_notify differs from today. Every other outcome,
        // including a failed request, turns it off.
        SlothString.request(RestConstants.DAY_CALENDAR_NOTIFY)
                .param("date", TimeUtil.getToday())
                .onSuccess(RespWorkCalendarNotify::class.java) { resp ->
                    if (resp.error()) {
                        showAnim(false)
                        return@onSuccess
                    }
                    val info = resp.info
                    if (info == null || info.isEmpty()) {
                        showAnim(false)
                        return@onSuccess
                    }
                    if (info["hasnotify"] == "0") {
                        showAnim(false)
                        return@onSuccess
                    }
                    if (TimeUtil.getToday() == MyPreference.get("day_calendar_notify")) {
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
        // Null-safe lookup: does nothing when the view is gone or the row has no calendar tile.
        val view = this.view?.findViewById<FrameLayout>(R.id.work_recent_container)?.findViewWithTag<ViewRecentModule>("modules_calendar")
        view?.showAnim(action)
    }
    
    // 最新消息
    internal fun initMessage(list: MutableList<WorkMessageItem>) {
        // Measures text with the same 12-dimen pixel size that is applied to the text views, so
        // the measured widths match what is drawn.
        val paint = Paint()
        paint.textSize = dimen(R.dimen.dimen_12).toFloat()
        
        // Only the first two items are shown; later items are ignored.
        list.forEachIndexed { index, item ->
            if (index < 2) {
                if (index == 0) {
                    val time = paint.measureText(item.time)
                    val message = paint.measureText(item.report)
                    
                    // The space left for the message is the screen width minus fixed margins and
                    // the measured time width. For example, with margins of 200 px and a time of
                    // 100 px on a 1080 px screen, leftWidth is 780. A 900 px message is then fixed
                    // at 780 px wide, while a 500 px one wraps its content.
                    val leftWidth = widthPixels - dimen(R.dimen.dimen_35) - dimen(R.dimen.dimen_60) - time - dimen(R.dimen.dimen_18) - dimen(R.dimen.dimen_8)
                    requireView().findViewById<AppCompatTextView>(R.id.work_notice1_time).text = item.time
                    requireView().findViewById<AppCompatTextView>(R.id.work_notice1_time).setTextSize(TypedValue.COMPLEX_UNIT_PX, dimen(R.dimen.dimen_12).toFloat())
                    requireView().findViewById<AppCompatTextView>(R.id.work_notice1_time).setTextColor(color(R.color.color_999999))
                    
                    if (leftWidth > message) {
                        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        params.marginEnd = dimen(R.dimen.dimen_8)
                        requireView().findViewById<AppCompatTextView>(R.id.work_notice1_message).layoutParams = params
                    } else {
                        val params = LinearLayout.LayoutParams(leftWidth.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
                        params.marginEnd = dimen(R.dimen.dimen_8)
                        requireView().findViewById<AppCompatTextView>(R.id.work_notice1_message).layoutParams = params
                    }
                    
                    requireView().findViewById<AppCompatTextView>(R.id.work_notice1_message).setTextSize(TypedValue.COMPLEX_UNIT_PX, dimen(R.dimen.dimen_12).toFloat())
                    requireView().findViewById<AppCompatTextView>(R.id.work_notice1_message).setTextColor(color(R.color.color_333333))
                    requireView().findViewById<AppCompatTextView>(R.id.work_notice1_message).text = item.report
                } else {
                    // The second row repeats the first row's measuring and styling on the
                    // work_notice2 views.
                    val time = paint.measureText(item.time)
                    val message = paint.measureText(item.report)
                    
                    val leftWidth = widthPixels - dimen(R.dimen.dimen_35) - dimen(R.dimen.dimen_60) - time - dimen(R.dimen.dimen_18) - dimen(R.dimen.dimen_8)
                    requireView().findViewById<AppCompatTextView>(R.id.work_notice2_time).text = item.time
                    requireView().findViewById<AppCompatTextView>(R.id.work_notice2_time).setTextSize(TypedValue.COMPLEX_UNIT_PX, dimen(R.dimen.dimen_12).toFloat())
                    requireView().findViewById<AppCompatTextView>(R.id.work_notice2_time).setTextColor(color(R.color.color_999999))
                    
                    if (leftWidth > message) {
                        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        params.marginEnd = dimen(R.dimen.dimen_8)
                        requireView().findViewById<AppCompatTextView>(R.id.work_notice2_message).layoutParams = params
                    } else {
                        val params = LinearLayout.LayoutParams(leftWidth.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
                        params.marginEnd = dimen(R.dimen.dimen_8)
                        requireView().findViewById<AppCompatTextView>(R.id.work_notice2_message).layoutParams = params
                    }
                    
                    requireView().findViewById<AppCompatTextView>(R.id.work_notice2_message).setTextSize(TypedValue.COMPLEX_UNIT_PX, dimen(R.dimen.dimen_12).toFloat())
                    requireView().findViewById<AppCompatTextView>(R.id.work_notice2_message).setTextColor(color(R.color.color_333333))
                    requireView().findViewById<AppCompatTextView>(R.id.work_notice2_message).text = item.report
                }
                
                // The "new" marker is shown unless the saved work_notice_time equals the newest
                // report's time.
                if (list.isNotEmpty()) {
                    val time = list[0].time
                    val notice = MyPreference.get("work_notice_time")
                    if (notice == time) requireView().findViewById<View>(R.id.work_notice_new).visibility = View.GONE
                    else requireView().findViewById<View>(R.id.work_notice_new).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<View>(R.id.work_notice_new).visibility = View.GONE
                }
            }
        }
    }
    
    // 广告栏
    internal fun initBannerData(banner: List<Banner>?) {
        // Keeps only banners that have both an image url and a redirect. A null list becomes
        // empty, but the banner is still made visible.
        val list = arrayListOf<Banner>()
        banner?.forEach {
            if (it.url.isNullOrEmpty().not() && it.redirect.isNullOrEmpty().not()) {
                list.add(it)
            }
        }
        if (requireView().findViewById<BGABanner>(R.id.work_banner) != null) {
            // Autoplay is on only when there is more than one banner to rotate.
            if (list.size > 1) requireView().findViewById<BGABanner>(R.id.work_banner).setAutoPlayAble(true)
            else requireView().findViewById<BGABanner>(R.id.work_banner).setAutoPlayAble(false)
            requireView().findViewById<BGABanner>(R.id.work_banner).setData(list, null)
            requireView().findViewById<BGABanner>(R.id.work_banner).visibility = View.VISIBLE
        }
    }
    
    // 导航
    private fun setNavigation() {
        // The grid shows the stored favourites plus a "more" entry when there are fewer favourites
        // than navigation items. For example, 3 favourites out of 10 items give 4 tiles. With no
        // favourites, only "more" is shown, and only if navigation is non-empty; if both are
        // empty, the grid is cleared.
        val result = arrayListOf<Navigation.Navi>()
        val favorite = MyPreference.favouritesModules
        if (favorite.items.isNotEmpty()) {
            result.addAll(favorite.items)
            if (favorite.items.size < MyPreference.getNavigation().items.size) {
                val more = Navigation.Navi()
                more.title = "更多"
                more.direct = "dafang://dafang.com/modules/work/more"
                more.module = "modules_all"
                result.add(more)
            }
        } else {
            if (MyPreference.getNavigation().items.isNotEmpty()) {
                val more = Navigation.Navi()
                more.title = "更多"
                more.direct = "dafang://dafang.com/modules/work/more"
                more.module = "modules_all"
                result.add(more)
            }
        }
        adapter.setData(result)
    }
    
    // 检测当天是否有新股
    private fun checkNewStock(nav: Navigation) {
        // Skips the check when the stored dialog time counts as today for TimeUtil.isToday. The
        // check needs a calendar item in the given navigation, whose direct becomes the base of
        // the dialog's confirm link.
        val date = MyPreference.get("new_stock_dialog_time")
        if (TimeUtil.isToday(date)) return
        
        val naviCalendar = nav.items.firstOrNull { it.module == "modules_calendar" }
        naviCalendar?.let { queryNewStock("${it.direct}/detail/sg?tradedate=${TimeUtil.getToday()}") }
    }
    
    private fun queryNewStock(direction: String) {
        // An error response is ignored, and no failure handler is attached, so a failed request
        // shows nothing.
        SlothString.request(RestConstants.HOME_TODAY_NEW_STOCK).param("tradedate", TimeUtil.getToday()).onSuccess(RespTodayNewStock::class.java) { resp ->
            if (resp.error()) return@onSuccess
            resp.info?.let { showNewStockDialog(it, direction) }
        }.get()
    }
    
    private fun showNewStockDialog(data: List<TodayNewStock>, direction: String) {
        // An empty list returns before the time is saved, so later builds on the same day query
        // again.
        if (data.isEmpty()) return
        val dialog = TodayNewStockDialog()
        dialog.setConfirm(direction)
        dialog.showData(data)
        // The time is stored before showing, so the dialog appears at most once per day even if
        // showing fails.
        MyPreference.save("new_stock_dialog_time", System.currentTimeMillis().toString())
        DialogManager.show(dialog, fragmentManager, "newStockDialog")
    }
    
    internal fun initNav(nav: Navigation) {
        // Keeps only items with a non-empty direct and saves them before setNavigation, which
        // reads the stored navigation. checkNewStock still receives the unfiltered list.
        val navi = Navigation()
        navi.items.addAll(nav.items.filter { it.direct.isNotEmpty() })
        MyPreference.saveNavigation(navi)
        setNavigation()
        
        initRecent()
        checkNewStock(nav)
    }
    
    private fun checkSystemDialog() {
        // Shows the latest popup once per created value; the value is saved before the dialog is
        // shown. Errors and failures are silently ignored.
        SlothString.request(RestConstants.HOME_POPUP_LAST).onSuccess(RespHomeWorkSystemDialog::class.java) { resp ->
            if (resp.error()) return@onSuccess
            resp.info?.let { info ->
                if (MyPreference.get("home_work_system_dialog") == info.created) return@onSuccess
                val systemDialog = HomeWorkSystemDialog()
                systemDialog.setData(info)
                MyPreference.save("home_work_system_dialog", info.created)
                DialogManager.show(systemDialog, fragmentManager, "home_work_system_dialog")
            }
        }.onFailed { _, _ -> }.get()
    }
    
    private fun initBanner() {
        // Each banner image is loaded centre-cropped without animation, and only while the
        // fragment has a context. A click routes to the banner's redirect.
        val adapter = BGABanner.Adapter<AppCompatImageView, Banner> { _, view, model, _ ->
            context?.let { GlideApp.with(it).load(model?.url).centerCrop().dontAnimate().into(view) }
            view.setOnClickListener { RouterUtil.go(model?.redirect, activity) }
        }
        requireView().findViewById<BGABanner>(R.id.work_banner).setAdapter(adapter)
    }
    
    private fun initSearch() {
        // The blend factor is scrollY divided by height, so a height of 200 with a scrollY of 100
        // gives 0.5. Each channel is start plus difference times factor, at full alpha. Past a
        // factor of 1 nothing changes, so a fast scroll can leave the header at the last color
        // computed below that point.
        requireView().findViewById<NestedScrollView>(R.id.work_nested_scrollview).setOnScrollChangeListener { _, _, scrollY, _, _ ->
            val factor = scrollY / height
            if (factor <= 1) {
                val nr = (startR + diffR * factor).toInt()
                val ng = (startG + diffG * factor).toInt()
                val nb = (startB + diffB * factor).toInt()
                currentColor = Color.argb(255, nr, ng, nb)
                requireView().findViewById<FrameLayout>(R.id.home_work).setBackgroundColor(currentColor)
            }
        }
    }
    
    companion object {
        /**
         * Returned by getFragmentTag as this tab's tag.
         */
        const val MODULE = "/tab/work"
    }
}
