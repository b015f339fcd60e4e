/*
 * Drives the customer screens end to end under Robolectric against the test backend: the customer
 * tab of home, its paged and filtered list, search, groups, the cash page, calling from a row, and
 * the no-data and error states. Each test reaches a screen through the inherited openHome or
 * screen helpers. It then waits with TestBackend.idleUntil for the asynchronous answers before it
 * lays out a RecyclerView and reads its rows. Rows are read through laidOut, and requests are
 * checked by percent-decoding the last query the backend recorded for a path.
 */
package com.cylelor.dafang

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.calnonex.slothrestme.SlothGson
import com.cylelor.dafang.features.WebViewActivity
import com.cylelor.dafang.networks.responses.RespTabBar
import com.cylelor.dafang.widget.ErrorFragment
import com.cylelor.dafang.widget.NoDataFragment
import com.cylelor.dafang.widget.StickyScrollView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URLDecoder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CustomerTest : ScreenTest() {
    private fun openCustomerTab(): Activity {
        // The tab's direct link points at the customer tab, so home opens with that tab selected.
        val tab = RespTabBar.Tab().apply { title = "客户"; direct = "dafang://dafang.com/tab/customer"; default_color = "999999"; select_color = "FF3015" }
        // The tab bar is serialized twice: once as RespTabBar JSON, then as a string value inside
        // the map passed to openHome.
        return openHome(SlothGson.toJson(mapOf("tabbar" to SlothGson.toJson(RespTabBar().apply { info.tabbars = listOf(tab) }))))
    }

    private fun Activity.rv(id: Int) = findViewById<RecyclerView>(id)

    /** Runs until the list holds [count] rows (footer included), then lays them out. */
    private fun RecyclerView.awaitCount(count: Int): RecyclerView {
        // itemCount counts adapter items, not laid-out children, so the wait ends as soon as the
        // data is bound; laidOut then creates the child views the assertions read.
        TestBackend.idleUntil { adapter!!.itemCount == count }
        return laidOut()
    }

    private fun RecyclerView.laidOut(): RecyclerView {
        // Width is exact and height UNSPECIFIED, so the list measures to the full height its rows
        // need instead of one screen, and layout uses that measured height.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        layout(0, 0, 1080, measuredHeight)
        return this
    }

    /**
     * Collects the text of every TextView in this subtree, depth first in child order; an EditText
     * counts because it is a TextView, and views that are neither add nothing.
     */
    private fun View.texts(): List<String> = if (this is TextView) listOf(text.toString())
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).texts() } } ?: emptyList()

    private fun ViewGroup.rows() = (0 until childCount).map { getChildAt(it) }

    /**
     * Children without a customer_item_name view, such as the footer, are dropped by mapNotNull,
     * so names() is one shorter than the count awaited, for example 11 names for 12 items.
     */
    private fun RecyclerView.names() = rows().mapNotNull { it.findViewById<TextView>(R.id.customer_item_name)?.text?.toString() }

    /** Clicks the child of this group that shows [text]. */
    private fun ViewGroup.click(text: String) = rows().first { text in it.texts() }.performClick()

    private fun popup(): View {
        // Idles first so the click that opens the popup has shown it; latestPopupWindow is the
        // newest window, so a date picker opened from a filter popup wins over that popup.
        idle()
        return shadowOf(app).latestPopupWindow.contentView
    }

    /**
     * Uses the newest request recorded for path and percent-decodes it, so Chinese terms and
     * commas can be matched as plain text.
     */
    private fun lastQuery(path: String) = URLDecoder.decode(BackendServer.received(path).last(), "UTF-8")

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Types into the search box and waits out its debounce. */
    private fun EditText.type(text: String) {
        setText(text)
        // Advances the main looper's clock by 500 ms rather than sleeping, so work posted with a
        // delay up to then runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    @Test
    fun customerTabShowsTheOverviewAndTheFirstPage() {
        val home = openCustomerTab()
        val users = home.rv(R.id.customer_users_rv).awaitCount(21)
        // The customer count is awaited on its own, since a filled list does not imply it has been
        // set.
        TestBackend.idleUntil { home.findViewById<TextView>(R.id.tv_customer_num).text == "22" }
        assertEquals("总资产(亿)", home.findViewById<TextView>(R.id.tv_customer_general_asset_title).text.toString())
        // The safe call covers the banner view not existing yet while the wait runs.
        TestBackend.idleUntil { home.findViewById<TextView>(R.id.tv_customer_banner_content_2)?.text == "必做5/业务机会12 (我的订阅3)" }
        assertEquals(5, home.rv(R.id.customer_group_rv).adapter!!.itemCount)
        assertEquals(4, home.rv(R.id.customer_modules_rv).adapter!!.itemCount)
        assertEquals(3, home.rv(R.id.rv_customer_select).adapter!!.itemCount)
        assertEquals(4, home.rv(R.id.rv_customer_menu).adapter!!.itemCount)
        assertEquals("王建国", users.names().first())
        // The first page is requested with pageIndex=1.
        assertTrue(lastQuery("/api/v2/customers").contains("pageIndex=1"))
    }

    @Test
    fun customerListLoadsMoreAndFilters() {
        val home = openCustomerTab()
        val users = home.rv(R.id.customer_users_rv).awaitCount(21)
        // Lets pending layout and posted work finish before the scroll.
        idle()
        // Scrolling the root by the height of its content reaches the bottom, which loads the next
        // page; the list grows from 21 to 23 items, so that page adds two customers.
        home.findViewById<StickyScrollView>(R.id.customer_root).run { scrollTo(0, getChildAt(0).height) }
        users.awaitCount(23)
        assertTrue(lastQuery("/api/v2/customers").contains("pageIndex=2"))

        // Chip 0 opens a single-choice filter popup, and chip 3 opens the multi-field filter
        // further down.
        val chips = home.rv(R.id.rv_customer_menu).laidOut()
        chips.getChildAt(0).performClick()
        popup().findViewById<RecyclerView>(R.id.customer_filter_rv).laidOut().click("百万以上")
        // 11 names out of 12 items: the filtered page plus its footer.
        assertEquals(11, users.awaitCount(12).names().size)
        // The chosen value is sent with a trailing comma in the filter parameter.
        assertTrue(lastQuery("/api/v2/customers").contains("filter=vip,"))

        chips.laidOut().getChildAt(3).performClick()
        val multi = popup()
        multi.findViewById<View>(R.id.customer_user_filter_fzsz).findViewById<EditText>(R.id.customer_value_start).setText("100")
        val date = multi.findViewById<View>(R.id.customer_user_filter_date)
        // Opens the date popup for one field, sets the picker and commits; popup() is called again
        // each time so it returns the newest window.
        fun pick(field: Int, y: Int, m: Int, d: Int) {
            date.findViewById<View>(field).performClick()
            popup().findViewById<DatePicker>(R.id.customer_date_picker).updateDate(y, m, d)
            popup().findViewById<View>(R.id.customer_date_picker_commit).performClick()
        }
        // DatePicker months are zero-based, so 11 is December and the end becomes 2023-12-31.
        pick(R.id.customer_value_end, 2023, 11, 31)
        // This start, 2024-01-01, lies after the end set just before, so the commit is refused.
        pick(R.id.customer_value_start, 2024, 0, 1)
        assertEquals("开始日期不能晚于结束日期", ShadowToast.getTextOfLatestToast())
        assertEquals("", date.findViewById<TextView>(R.id.customer_value_start).text.toString())
        pick(R.id.customer_value_start, 2023, 0, 1)
        multi.findViewById<View>(R.id.customer_user_filter_commit).performClick()
        // The combined filter leaves one customer plus the footer.
        assertEquals(listOf("黄丽"), users.awaitCount(2).names())
        val q = lastQuery("/api/v2/customers")
        // The field holds 100 but the query carries FzStart=1000000, so the value is scaled by
        // 10000 before sending, and an empty end stays empty; passing q as the message prints the
        // whole query if the check fails.
        assertTrue(q, "FzStart=1000000&FzEnd=&" in q && "serviceStart=20230101&serviceEnd=20231231" in q)

        // Choosing '全部资产' in chip 0 drops the earlier asset filter, and the chip shows its default
        // title '资产等级' again.
        chips.laidOut().getChildAt(0).performClick()
        popup().findViewById<RecyclerView>(R.id.customer_filter_rv).laidOut().click("全部资产")
        assertTrue("资产等级" in chips.laidOut().texts())
    }

    @Test
    fun searchFindsCustomersByNameOrNumber() {
        // The cst value picks the search mode: customer queries /api/v2/customers and cash queries
        // /api/v2/customers/getcustomerxjg, as the checks below show.
        val search = screen("/modules/customer/search", SlothGson.toJson(mapOf("cst" to "customer")))
        val edit = search.findViewById<EditText>(R.id.customer_search_edit)
        edit.type("张伟")
        val rv = search.rv(R.id.customer_search_rv).awaitCount(2)
        assertEquals(listOf("张伟"), rv.names())
        assertTrue("search=张伟" in lastQuery("/api/v2/customers"))
        // Tapping a result starts the detail page with the customer number at the end of its
        // direct_url.
        rv.getChildAt(0).performClick()
        assertTrue(shadowOf(app).nextStartedActivity.getStringExtra("direct_url")!!.endsWith("customerNo=3100023757"))

        // Clearing the box hides the results and shows the history, which now holds the one term
        // searched.
        edit.setText("")
        assertEquals(View.GONE, rv.visibility)
        assertEquals(listOf("张伟"), search.findViewById<View>(R.id.customer_search_history_container).texts())

        val cash = screen("/modules/customer/search", SlothGson.toJson(mapOf("cst" to "cash")))
        cash.findViewById<EditText>(R.id.customer_search_edit).type("3100")
        cash.rv(R.id.customer_search_rv).awaitCount(8)
        assertTrue("search=3100" in lastQuery("/api/v2/customers/getcustomerxjg"))
    }

    @Test
    fun groupsShowTheCustomersOfTheChosenGroup() {
        val group = screen("/modules/customer/group")
        val list = group.rv(R.id.customer_group_rv).awaitCount(12)
        assertEquals("李秀英", list.names().first())
        // Picking a group tab reloads the list, and the request for group G2 is checked below.
        group.rv(R.id.rv_customer_group).laidOut().click("节日关怀")
        assertEquals("张伟", list.awaitCount(8).names().first())
        assertTrue(BackendServer.received("/api/v2/customers/group/G2").isNotEmpty())
    }

    @Test
    fun cashPortShowsTheAveragesAndTheFilteredList() {
        val cash = screen("/modules/customer/cash/port")
        val list = cash.rv(R.id.customer_cash_rv).awaitCount(8)
        // The summary line is awaited on its own, since a filled list does not imply it has been
        // set.
        TestBackend.idleUntil { cash.findViewById<TextView>(R.id.customer_cash_title_text).text == "已开通8户，已触发3户，保证金35.6万" }
        assertEquals(View.VISIBLE, cash.findViewById<View>(R.id.customer_cash_notice_tag).visibility)
        assertEquals("-3.8万", cash.findViewById<TextView>(R.id.customer_cash_notice_count).text.toString()) // 35.6万 - 39.4万

        // The sign button opens a single-choice popup; the filter button opens a multi-field popup
        // that applies only on its commit button.
        cash.findViewById<View>(R.id.customer_cash_sign).performClick()
        popup().findViewById<RecyclerView>(R.id.customer_filter_rv).laidOut().click("已签约")
        assertEquals(listOf("杨帆", "孙燕", "高洁"), list.awaitCount(4).names())
        cash.findViewById<View>(R.id.customer_cash_filter).performClick()
        popup().findViewById<ViewGroup>(R.id.customer_user_filter_dqbzj).click("50万以上")
        popup().findViewById<View>(R.id.customer_user_filter_commit).performClick()
        // The sign and bond filters apply together, narrowing the signed customers to two.
        assertEquals(listOf("孙燕", "高洁"), list.awaitCount(3).names())
        val q = lastQuery("/api/v2/customers/getcustomerxjg")
        // Both filter parameters appear in one query; q is the failure message so the full query
        // shows if the check fails.
        assertTrue(q, "signStatus=1&" in q && "currentBondStart=1000000&currentBondEnd=&" in q)
    }

    @Test
    fun callingFromARowOpensTheCallPageForThatCustomer() {
        val group = screen("/modules/customer/group")
        group.rv(R.id.customer_group_rv).awaitCount(12).getChildAt(0).findViewById<View>(R.id.customer_item_call).performClick()
        // The call page is not started at once, so the test waits for a queued start; peek leaves
        // it there for nextStartedActivity to take.
        TestBackend.idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        val call = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, call.component?.className)
        assertTrue(call.getStringExtra("direct_url")!!.endsWith("/call?id=3100015838"))
    }

    @Test
    fun noMatchShowsNoDataAndAnUnreachableServerShowsErrorsWithRetry() {
        val search = screen("/modules/customer/search", SlothGson.toJson(mapOf("cst" to "customer")))
        val edit = search.findViewById<EditText>(R.id.customer_search_edit)
        // Returns whatever fragment currently fills the search page's error container.
        fun shown() = search.supportFragmentManager.findFragmentById(R.id.customer_search_error)
        edit.type("没有这个人")
        TestBackend.idleUntil { shown() is NoDataFragment }

        // With the backend stopped, requests fail; the search activity from above stays alive and
        // is typed into again after the cash page opens.
        BackendServer.stop()
        val cash = screen("/modules/customer/cash/port")
        // A failed load leaves '-' placeholders in the summary and hides the notice tag.
        TestBackend.idleUntil { cash.findViewById<TextView>(R.id.customer_cash_title_text).text == "已开通-户，已触发-户，保证金-" }
        assertEquals(View.GONE, cash.findViewById<View>(R.id.customer_cash_notice_tag).visibility)
        edit.type("张伟")
        TestBackend.idleUntil { shown() is ErrorFragment }

        // After the restart the test logs in again before tapping the error fragment's retry,
        // which repeats the last search.
        TestBackend.start()
        TestBackend.login()
        shown()!!.requireView().findViewById<View>(R.id.retry_btn).performClick()
        assertEquals(listOf("张伟"), search.rv(R.id.customer_search_rv).awaitCount(2).names())
    }
}
