/*
 * Robolectric tests drive the work tab of the home screen and the screens it opens, checking what
 * the views show against the paths BackendServer has received. Most tests call quiet first so the
 * once-a-day popups stay away, then openWork to get a HomeActivity whose ad list has filled; the
 * popup test skips quiet so both dialogs appear. Views are read through their RecyclerView
 * adapters and cells. The main looper is idled after clicks and events so posted work runs before
 * the asserts. Request counts per path show which calls a refresh repeats and which it does not.
 */
package com.cylelor.dafang

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import backend.BackendServer
import cn.bingoogolapple.bgabanner.BGABanner
import com.calnonex.koala.eventhub.EventBus
import com.cylelor.dafang.biz.financeTraining.TrainingCourseActivity
import com.cylelor.dafang.biz.financeTraining.viewholder.TrainingCourseViewHolder
import com.cylelor.dafang.events.TrainingReadedEvent
import com.cylelor.dafang.home.HomeActivity
import com.cylelor.dafang.homepages.work.MoreEditActivity
import com.cylelor.dafang.homepages.work.TabWorkFragment
import com.cylelor.dafang.homepages.work.ViewRecentModule
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.responses.RespTrainingCourse
import com.cylelor.dafang.persistent.MyPreference
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.SystemUtil
import com.cylelor.dafang.utils.TimeUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WorkTabTest : ScreenTest() {
    /** Today's popups already seen (only their own test shows them). */
    private fun quiet() {
        // The new-stock key gets the current time and the announcement key a fixed timestamp; the
        // popup test, which skips quiet, shows both dialogs.
        MyPreference.save("new_stock_dialog_time", System.currentTimeMillis().toString())
        MyPreference.save("home_work_system_dialog", "2024-06-28 09:00:00")
    }

    /**
     * Returns the home screen only once the ad list holds at least one item, so the dashboard data
     * is in before a test reads its views.
     */
    private fun openWork(): HomeActivity = openHome().also { home -> until { count(home, R.id.work_ad_rv) > 0 } }

    /**
     * Yields 0 while the list view or its adapter is missing, so it can be polled before the
     * fragment has inflated.
     */
    private fun count(home: HomeActivity, id: Int) = home.findViewById<RecyclerView?>(id)?.adapter?.itemCount ?: 0

    /**
     * Reads one TextView per adapter position through cell, in adapter order; an unset adapter
     * makes the !! throw.
     */
    private fun titles(rv: RecyclerView, id: Int) = (0 until rv.adapter!!.itemCount).map { cell(rv, it).findViewById<TextView>(id).text.toString() }

    /**
     * Every child of the recent container is cast to ViewRecentModule, so any other child type
     * would throw ClassCastException.
     */
    private fun recent(home: HomeActivity) = home.findViewById<ViewGroup>(R.id.work_recent_container).let { c -> (0 until c.childCount).map { c.getChildAt(it) as ViewRecentModule } }

    /**
     * getLocationOnScreen fills [x, y]; index 0 is the screen x of the view's left edge.
     */
    private fun left(v: View) = IntArray(2).also { v.getLocationOnScreen(it) }[0]

    /**
     * Fires the pull-to-refresh listener directly, read from SwipeRefreshLayout's private
     * mListener by reflection, so no swipe gesture has to be simulated.
     */
    private fun refresh(home: HomeActivity) {
        val layout = home.findViewById<SwipeRefreshLayout>(R.id.work_refresh)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /**
     * Covers the whole dashboard: grid titles, banner page count, ad titles, notice text and
     * recent modules, then a cell tap and a refresh.
     */
    @Test
    fun dashboardShowsTheServersModulesAndACellRoutesAndBecomesRecent() {
        quiet()
        val home = openWork()
        val nav = home.findViewById<RecyclerView>(R.id.work_nav_rv)
        // eight modules: the first seven are the favourites, then "more"
        assertEquals(listOf("全部客户", "投资日历", "扫码开户", "财富培训", "客户宫格", "结缘消息", "客户分组", "更多"), titles(nav, R.id.nav_cell_title))
        val banner = home.findViewById<BGABanner>(R.id.work_banner)
        assertEquals(View.VISIBLE, banner.visibility)
        // The banner's first child is its ViewPager; its adapter count is the number of banner
        // pages.
        assertEquals(2, (banner.getChildAt(0) as ViewPager).adapter!!.count)
        assertEquals(listOf("每日晨报", "资金流转", "年终客户资产配置策略会暨2025年市场展望直播"), titles(home.findViewById(R.id.work_ad_rv), R.id.work_ad_item_title))
        // the "new" badge keeps its card's height
        val card = cell(home.findViewById(R.id.work_ad_rv), 0)
        val height = card.height
        card.findViewById<View>(R.id.iv_new).visibility = View.GONE
        // Re-measures at the same exact width and unbounded height after hiding the badge; an
        // equal height means the badge adds nothing to the card's height.
        card.measure(View.MeasureSpec.makeMeasureSpec(card.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        assertEquals(height, card.measuredHeight)
        assertEquals("6月第4周客户资产周报已发布", home.findViewById<TextView>(R.id.work_notice1_message).text)
        assertEquals(listOf("投资日历", "全部客户", "扫码开户"), recent(home).map { it.findViewById<TextView>(R.id.recent_title).text })

        // Position 3 is the fourth favourite in the list above; the click starts
        // TrainingCourseActivity and also changes the recent list.
        cell(nav, 3).performClick()
        assertEquals(TrainingCourseActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        // Idling runs the posted recent update; the tapped module lands second, after 投资日历, not
        // first.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("投资日历", "财富培训", "全部客户", "扫码开户"), recent(home).map { it.findViewById<TextView>(R.id.recent_title).text })

        refresh(home)
        // One request from the first load plus one from the refresh gives each dashboard path a
        // count of 2.
        until { BackendServer.received("/api/v2/auth/moduleadapter").size == 2 }
        assertEquals(2, BackendServer.received("/api/v2/auth/rule").size)
    }

    @Test
    fun calendarSwingsUntilTappedToday() {
        quiet()
        val home = openWork()
        until { recent(home)[0].showCalendar }
        // The whole query equals date= plus today, so today's date is its only parameter.
        assertEquals("date=" + TimeUtil.getToday(), BackendServer.received("/api/v2/calendar/daycalendarnotify")[0])
        // A non-null animation on the icon is how the swing is observed.
        assertNotNull(recent(home)[0].findViewById<View>(R.id.recent_icon).animation)

        // The tap clears the flag and the icon's animation together and starts a page carrying the
        // calendar address in its direct_url extra.
        recent(home)[0].performClick()
        assertEquals(false, recent(home)[0].showCalendar)
        assertNull(recent(home)[0].findViewById<View>(R.id.recent_icon).animation)
        assertEquals("http://preview.crm.example/webapp_v2/static/#/calendar", shadowOf(app).nextStartedActivity.getStringExtra("direct_url"))

        // acknowledged today: the next answer leaves it still
        refresh(home)
        // Waiting for the second request is not enough, since its answer is handled on the main
        // looper; idle runs it before the check.
        until { BackendServer.received("/api/v2/calendar/daycalendarnotify").size == 2 }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, recent(home)[0].showCalendar)
    }

    @Test
    fun newStockPopupOnceADayAnnouncementOncePerNotice() {
        // No quiet call here, so neither popup is marked as seen for today.
        val home = openWork()
        // both popups come, one at a time
        val seen = mutableMapOf<String, View>()
        val tags = listOf("newStockDialog", "home_work_system_dialog")
        // Each round waits for an unseen dialog to have a view, asserts that only one of the two
        // tags exists at that moment, stores its root view and closes it with iv_cancel after a
        // frame.
        repeat(2) {
            until { tags.any { it !in seen && dialog(home, it)?.view != null } }
            // Because only one tag is present, the first match in list order is the newly shown
            // dialog.
            val tag = tags.first { dialog(home, it)?.view != null }
            assertEquals(1, tags.count { dialog(home, it) != null })
            seen[tag] = dialog(home, tag)!!.requireView().also { frame(); it.findViewById<View>(R.id.iv_cancel).performClick() }
        }
        // The stored view is read after its dialog was closed; the expected texts run section
        // heading, then name/code and price per row.
        assertEquals(listOf("今日新股", "华光新材/688379", "18.70", "恒远精工/301608", "预估", "26.50", "今日新债", "齐鲁转债/113065", "100.00"), shownTexts(seen["newStockDialog"]!!.findViewById(R.id.rv_new_stock)))
        assertEquals("系统升级公告", seen["home_work_system_dialog"]!!.findViewById<TextView>(R.id.dialog_home_system_title).text)

        refresh(home)
        // Both popup and module requests are repeated by the refresh, yet no dialog returns and
        // the today calendar request stays at one.
        until { BackendServer.received("/api/v2/popup/last").size == 2 && BackendServer.received("/api/v2/auth/moduleadapter").size == 2 }
        assertEquals(emptyList<String>(), tags.filter { dialog(home, it) != null })
        assertEquals(1, BackendServer.received("/api/v2/calendar/today").size)
    }

    @Test
    fun editFavouritesCapDoneSavesCancelDiscards() {
        quiet()
        val home = openWork()
        val nav = home.findViewById<RecyclerView>(R.id.work_nav_rv)
        // Position 7 is the 更多 cell that follows the seven favourites.
        cell(nav, 7).performClick()
        // The intent the tap started is handed to start to create MoreEditActivity.
        val more = start(MoreEditActivity::class.java, shadowOf(app).nextStartedActivity)
        val favs = more.findViewById<RecyclerView>(R.id.work_more_modules_fav_rv)
        val all = more.findViewById<RecyclerView>(R.id.work_more_modules_all_rv)
        // The edit toggle is taken to be the container's last child.
        fun edit() = more.findViewById<ViewGroup>(R.id.work_more_modules_container).let { it.getChildAt(it.childCount - 1).performClick() }
        fun button(rv: RecyclerView, position: Int) = cell(rv, position).findViewById<View>(R.id.nav_edit_cell_btn).performClick()

        edit()
        shadowOf(Looper.getMainLooper()).idle()
        // Seven favourites is the cap: adding position 7 of the full list only shows the cant-add
        // toast, and the count stays 7.
        assertEquals(7, favs.adapter!!.itemCount)
        button(all, 7) // 服务客户: the favourites are full
        assertEquals(more.getString(R.string.work_cant_add_module), ShadowToast.getTextOfLatestToast())
        assertEquals(7, favs.adapter!!.itemCount)
        // Dropping the first favourite frees one slot, so the same add then succeeds and the new
        // module goes to the end.
        button(favs, 0) // drop 全部客户
        shadowOf(Looper.getMainLooper()).idle()
        button(all, 7)
        // Done writes the list to MyPreference, and the home grid follows it, still ending with
        // 更多.
        more.findViewById<View>(R.id.work_more_navigation_bar_done).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val saved = listOf("投资日历", "扫码开户", "财富培训", "客户宫格", "结缘消息", "客户分组", "服务客户")
        assertEquals(saved, MyPreference.favouritesModules.items.map { it.title })
        assertEquals(saved + "更多", titles(nav, R.id.nav_cell_title))

        edit()
        shadowOf(Looper.getMainLooper()).idle()
        button(favs, 0)
        // Cancel after a removal leaves the stored favourites as saved above.
        more.findViewById<View>(R.id.work_more_navigation_bar_cancel).performClick()
        assertEquals(saved, MyPreference.favouritesModules.items.map { it.title })
    }

    @Test
    fun optionalUpdateCanBeDismissedForcedCannot() {
        quiet()
        // An installed version of 0.9 is older than the offered one, so openHome shows the update
        // dialog.
        installed("0.9")
        val home = openHome()
        until { dialog(home, "updateDialog")?.view != null }
        val optional = dialog(home, "updateDialog")!!
        assertEquals("1. 优化客户列表加载速度\n2. 修复已知问题", optional.requireView().findViewById<TextView>(R.id.dialog_update_content).text)
        // No rule request has been made while the update dialog is up; the ads only load after it
        // is cancelled.
        assertEquals(0, BackendServer.received("/api/v2/auth/rule").size)
        optional.requireView().findViewById<View>(R.id.dialog_update_cancel).performClick()
        until { count(home, R.id.work_ad_rv) > 0 }
        assertNull(dialog(home, "updateDialog"))

        val work = home.supportFragmentManager.findFragmentByTag(TabWorkFragment.MODULE) as TabWorkFragment
        // Calling showUpdate with force true gives the forced variant without a second server
        // answer.
        work.showUpdate(true, "必须升级", "http://preview.crm.example/static/app/dafang-7.0.0.apk", Handler(Looper.getMainLooper()))
        val forced = dialog(home, "updateDialog")!!
        assertEquals(View.GONE, forced.requireView().findViewById<View>(R.id.dialog_update_cancel).visibility)
        // The forced dialog has no cancel button, and a back press leaves it showing.
        forced.dialog!!.onBackPressed()
        assertTrue(forced.dialog!!.isShowing)
    }

    @Test
    fun updateDownloadsTheApkAndHandsItToTheInstaller() {
        quiet()
        installed("0.9")
        // Allowing package installs lets the download go on to the installer intent.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val home = openHome()
        dialogView(home, "updateDialog").findViewById<View>(R.id.dialog_update_ok).performClick()
        var install: Intent? = null
        // The intent is assigned inside the condition, so it is kept once it appears.
        until { install = shadowOf(app).nextStartedActivity; install != null }
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        assertEquals("content://com.cylelor.dafang.fileprovider/apk/dafang-1.0.0.apk", install!!.data.toString())
        // The whole body has reached the external cache: 64 * 1024 = 65536 bytes.
        assertEquals(64 * 1024L, File(app.externalCacheDir, "dafang-1.0.0.apk").length())
        assertNull(dialog(home, "progressDialog"))
    }

    @Test
    fun upgradeRulesVersionCompareAndProgress() {
        // Installs the given version, runs checkUpgrade and reports whether a non-forced update
        // came back; a forced or absent update both count as false.
        fun offered(version: String): Boolean {
            installed(version)
            var result: Boolean? = null
            SystemUtil.checkUpgrade { result = info != null && !force }
            until { result != null }
            return result!!
        }
        // the parts are padded with zeros, joined and compared as numbers: 0.9 -> 090 < 100, 0.10 -> 0100 = 100
        assertEquals(listOf(true, false, false, false), listOf("0.9", "1.0.0", "0.10", "6.3.0").map { offered(it) })

        val progress = mutableListOf<Int>()
        SystemUtil.downloadUpdateApk("http://preview.crm.example/static/app/dafang-1.0.0.apk") { progress.add(this.progress) }
        until { progress.lastOrNull() == 100 }
        // Progress must never go down, reach 100 exactly once and report at least three values, so
        // steps between start and end are seen.
        assertEquals(progress.sorted(), progress)
        assertEquals(1, progress.count { it == 100 })
        assertTrue(progress.size > 2)
    }

    @Test
    fun trainingCoursesListAndMarkWatched() {
        // Starts the course screen from the intent opened for the native-module URL of its route.
        val courses = start(TrainingCourseActivity::class.java, open(RestConstants.nativeModuleURL(RouterUtil.ROUTER_ACTIVITY_TRAINING_COURSE)))
        val rv = courses.findViewById<RecyclerView>(R.id.rv_training_course)
        until { (rv.adapter?.itemCount ?: 0) > 0 }
        // The query is split on & so the order of its parameters does not matter.
        assertTrue(BackendServer.received("/api/v2/appoint/video/find")[0].split("&").containsAll(listOf("pageNum=1", "pageSize=10", "statuses=1")))
        assertEquals(4, rv.adapter!!.itemCount) // three published courses and the footer
        val first = cell(rv, 0)
        assertEquals("科创板投资者适当性讲解", first.findViewById<TextView>(R.id.tv_title).text)
        assertEquals("关联产品: 方正科技创新混合(006002) ", first.findViewById<TextView>(R.id.tv_name).text)
        assertEquals("06/01 19:00 - 06/01 20:00", first.findViewById<TextView>(R.id.tv_time).text)
        // The first course's count is in 万 form; the second course below shows a plain number.
        assertEquals("1.26万次播放", first.findViewById<TextView>(R.id.tv_count).text)
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.iv_readed).visibility)
        assertNotNull(first.findViewById<ImageView>(R.id.iv_readed).drawable)
        assertEquals(View.GONE, cell(rv, 1).findViewById<View>(R.id.iv_readed).visibility)

        // Once the main looper runs the subscriber, the V2 event marks the second course as read
        // and its count reads 2101.
        EventBus.default.post(TrainingReadedEvent("V2"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, cell(rv, 1).findViewById<View>(R.id.iv_readed).visibility)
        assertEquals("2101次播放", cell(rv, 1).findViewById<TextView>(R.id.tv_count).text)

        // the detail route has no screen in any version
        cell(rv, 1).performClick()
        // The detail tap starts no activity.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun trainingRowWithALongCourseAndProductShowsNameTimeAndCount() {
        val rv = screen(RouterUtil.ROUTER_ACTIVITY_TRAINING_COURSE).findViewById<RecyclerView>(R.id.rv_training_course)
        until { (rv.adapter?.itemCount ?: 0) > 0 }
        val row = cell(rv, 0)
        (rv.getChildViewHolder(row) as TrainingCourseViewHolder).setData(RespTrainingCourse.RespTrainingCourseDTO().apply {
            videoTitle = "科创板投资者适当性讲解".repeat(4)
            startTime = "2024-06-01 19:00:00"
            endTime = startTime
            prods.add(RespTrainingCourse.RespProds().apply { prodName = "方正科技创新混合".repeat(4); prodSn = "006002" })
        })
        frame()
        for (id in listOf(R.id.tv_name, R.id.tv_time, R.id.tv_count)) {
            val v = row.findViewById<View>(id)
            // Name, time and count must each have width and end inside the row's right edge, and
            // the row must span the list, so long text cannot push them out.
            assertTrue(v.width > 0 && left(v) + v.width <= left(row) + row.width && row.width == rv.width)
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun adCardWithAWrappingTitleShowsItsBadge() {
        quiet()
        // Position 2 is the third ad, the long live-stream title, which must wrap at 360dp.
        val card = cell(openWork().findViewById(R.id.work_ad_rv), 2)
        assertTrue(card.findViewById<TextView>(R.id.work_ad_item_title).lineCount > 1)
        val badge = card.findViewById<View>(R.id.iv_new)
        // The badge must be visible and have width, and it must end left of the icon, so the
        // wrapped title cannot push it onto the icon.
        assertTrue(badge.visibility == View.VISIBLE && badge.width > 0 && left(badge) + badge.width <= left(card.findViewById(R.id.work_ad_item_icon)))
    }
}
