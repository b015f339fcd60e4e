/*
 * Robolectric tests of the customer list screens. Each test opens a screen by its router path,
 * waits until the list holds the expected rows, then checks the texts shown and the request bodies
 * the fake BackendServer received. The helpers build on one another: `find` locates a label,
 * `click` climbs from it to the clickable row and runs the main looper, and `filterBy` chains such
 * clicks through the filter popup. `names` reads rows from the adapter's loaded data rather than
 * from laid-out views, so it also counts rows that are off screen.
 */
package com.cylelor.dafang.biz.customer

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.cylelor.dafang.R
import com.cylelor.dafang.ScreenTest
import com.cylelor.dafang.baseutils.adapter.BaseLoadMoreAdapter
import com.cylelor.dafang.features.WebViewActivity
import com.cylelor.dafang.networks.models.CustomerItem
import com.cylelor.dafang.utils.RouterUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class CustomerModulesTest : ScreenTest() {
    /**
     * Casts the adapter to `BaseLoadMoreAdapter` and every item to `CustomerItem`. The result is
     * every loaded item, not just the visible ones, so after a second page arrives it holds both
     * pages.
     */
    private fun names(a: Activity, list: Int) =
        (a.findViewById<RecyclerView>(list).adapter as BaseLoadMoreAdapter<*, *>).getData().map { (it as CustomerItem).customerName }

    /**
     * A depth-first, pre-order search in child order that returns the first `TextView` whose whole
     * text equals `text`. Text that only partly matches does not count, and null means no match
     * anywhere under `v`.
     */
    private fun find(v: View, text: String): View? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        else -> null
    }

    /** Clicks the view showing [text] (or its clickable row). */
    private fun click(root: View, text: String) {
        // `error` throws with the texts shown under `root`, so a failed lookup reports what the
        // screen held instead.
        var v: View? = find(root, text) ?: error("no \"$text\" in ${shownTexts(root)}")
        // Walks up the parents until it reaches a view with a click listener, so a label inside a
        // row clicks the row. If no ancestor has a listener, `v` ends null and the `!!` below
        // throws.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        // Runs the tasks the click posted to the main looper, such as showing a popup, so the next
        // step sees their effect.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The content view of the PopupWindow that the app showed most recently. It is used right
     * after a click that opens a menu popup.
     */
    private fun popup() = shadowOf(app).latestPopupWindow.contentView


    private fun scrollToEnd(list: RecyclerView) {
        // The offset is far larger than any list here, so the scroll reaches the last row and
        // starts a load-more.
        list.scrollBy(0, 100000)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Throws `NoSuchElementException` if nothing was received on `path` yet.
     */
    private fun last(path: String) = BackendServer.received(path).last()

    /** Opens the multi filter from [menu], ticks or unticks [levels] and confirms. */
    private fun filterBy(a: Activity, menu: Int, vararg levels: String) {
        // The order matters: open the popup, toggle each level, then confirm. Each click toggles a
        // level, so calling this again with the same level unticks it.
        click(a.findViewById(menu), "筛选")
        levels.forEach { click(popup(), it) }
        click(popup(), "确定")
    }

    @Test
    fun allCustomersPageAndFilter() {
        val a = screen(RouterUtil.ROUTER_ACTIVITY_CUSTOMER, """{"title":"经纪客户","type":"1"}""")
        // 20 rows is one full page, matching `pageSize=20` in the request checked below.
        until { names(a, R.id.rv_customer_list).size == 20 }
        assertEquals("经纪客户", a.findViewById<TextView>(R.id.customer_title).text)
        assertEquals(listOf("资产等级", "活跃度", "风险等级", "筛选"), shownTexts(a.findViewById(R.id.rv_customer_menu)))
        // Only the start and end of the body are pinned; the parameters between them are not
        // checked.
        assertTrue(last("/api/v2/customers").startsWith("pageIndex=1&pageSize=20&") && last("/api/v2/customers").endsWith("&sort=&filter=&type=1"))

        scrollToEnd(a.findViewById(R.id.rv_customer_list))
        // 22 rows = the first page's 20 + 2 from page 2. A page shorter than 20 marks the end.
        until { names(a, R.id.rv_customer_list).size == 22 }
        assertTrue(last("/api/v2/customers").startsWith("pageIndex=2&"))
        scrollToEnd(a.findViewById(R.id.rv_customer_list))   // the last page was reached: nothing more is asked
        // Exactly two requests, so the second scroll did not ask for a third page.
        assertEquals(2, BackendServer.received("/api/v2/customers").size)

        click(a.findViewById(R.id.rv_customer_menu), "资产等级")
        click(popup(), "百万以上")
        until { names(a, R.id.rv_customer_list).size == 11 }
        // The filter has three comma-separated slots, sent URL-encoded as `%2C`. Only the first
        // slot is set; the others are sent as `null`. The request is passed as the assertion
        // message so a failure prints it.
        assertTrue(last("/api/v2/customers"), last("/api/v2/customers").contains("&filter=vip%2Cnull%2Cnull&"))
        assertEquals("百万以上", shownTexts(a.findViewById(R.id.rv_customer_menu))[0])
        // picking the "all" entry again clears the filter and restores the tab's title
        click(a.findViewById(R.id.rv_customer_menu), "百万以上")
        click(popup(), "全部资产")
        until { names(a, R.id.rv_customer_list).size == 20 }
        assertEquals("资产等级", shownTexts(a.findViewById(R.id.rv_customer_menu))[0])
    }

    @Test
    fun quickScreenTabsAndSort() {
        // The `filterStr` value `kcb` reaches the request as `keyWords=kcb`.
        val a = screen(RouterUtil.ROUTER_ACTIVITY_CUSTOMER_RAPID_SCREEN, """{"name":"科创板权限","filterStr":"kcb"}""")
        until { names(a, R.id.rv_customer_select_data).isNotEmpty() }
        assertEquals("科创板权限", a.findViewById<TextView>(R.id.customer_select_title).text)
        assertEquals(listOf("孙燕", "李秀英", "何勇"), names(a, R.id.rv_customer_select_data))
        // The full body is pinned, including the default `sortParam` and `relationType`.
        assertEquals("keyWords=kcb&sortParam=all_asset&relationType=pkg&pageIndex=1&pageSize=20", last("/api/v2/customers/quickquerydetail"))

        // The `ll_manage` switch widens the list from 3 to 5 rows.
        a.findViewById<View>(R.id.ll_manage).performClick()
        until { names(a, R.id.rv_customer_select_data).size == 5 }
        assertEquals(listOf("宋佳", "孙燕", "李秀英", "何勇", "赵磊"), names(a, R.id.rv_customer_select_data))

        a.findViewById<View>(R.id.customer_select_sort).performClick()
        // Fires the sort item as if it were chosen from the popup menu.
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(R.id.item_sort_zjjyjx, 0)
        // Both the request and the new first row are awaited, since the request can be logged
        // before the list is redrawn.
        until { last("/api/v2/customers/quickquerydetail").contains("last_trade_date") && names(a, R.id.rv_customer_select_data)[0] == "李秀英" }
        assertEquals(listOf("李秀英", "赵磊", "孙燕", "何勇", "宋佳"), names(a, R.id.rv_customer_select_data))
    }

    @Test
    fun serviceCustomersPackagesTipsAndList() {
        val a = screen(RouterUtil.ROUTER_ACTIVITY_CUSTOMER_SERVICE)
        until { names(a, R.id.rv_customer_service_data).size == 14 }
        assertEquals("客户包情况:当月已回访31人,当月话务量42..", a.findViewById<TextView>(R.id.tv_content).text)
        // The type tabs, in order; "全部" comes first.
        assertEquals(listOf("全部", "服务客户", "资讯与策略服务", "增值服务包", "一对一投顾服务", "投顾服务包"), shownTexts(a.findViewById(R.id.rv_type)))

        a.findViewById<View>(R.id.ll_customer_service_tips).performClick()
        // `dialogView` fetches the view of the dialog fragment added under this tag.
        val tips = dialogView(a, "customerServiceDialog")
        assertEquals("14", tips.findViewById<TextView>(R.id.tv_elegant_count).text)
        assertEquals("86.50%", tips.findViewById<TextView>(R.id.tv_elegant_service).text)

        // Choosing this tab sends `pkgId=6`, as the request check below confirms.
        click(a.findViewById(R.id.rv_type), "投顾服务包")
        until { names(a, R.id.rv_customer_service_data).size == 3 }
        assertEquals(listOf("杨帆", "徐强", "梁涛"), names(a, R.id.rv_customer_service_data))
        assertTrue(last("/api/v2/customers").endsWith("&pkgId=6&type=2"))
    }

    @Test
    fun adviserCustomersCountListAndDialog() {
        val a = screen(RouterUtil.ROUTER_ACTIVITY_CUSTOMER_ADVISOR)
        // Eight rows, which the summary line below also reports.
        until { names(a, R.id.rv_customer_list).size == 8 }
        assertEquals("推荐签约8人,今日新推荐1人;本周新推荐3人", a.findViewById<TextView>(R.id.tv_content).text)
        assertEquals(listOf("刘洋", "陈静", "黄丽", "吴敏", "孙燕", "胡军", "郭婷", "罗娟"), names(a, R.id.rv_customer_list))
        assertTrue(shownTexts(a.findViewById(R.id.rv_customer_list)).contains("访问投顾1次"))

        a.findViewById<View>(R.id.ll_customer_advisor_tips).performClick()
        val counts = dialogView(a, "customerAdvisorDialog")
        assertEquals("18人", counts.findViewById<TextView>(R.id.tv_recommend_mine).text)
        assertEquals("0万", counts.findViewById<TextView>(R.id.tv_sign_this).text)
    }

    @Test
    fun starMarketListSortAndLinks() {
        val a = screen(RouterUtil.ROUTER_ACTIVITY_CUSTOMER_KE_CHUANG_PLATE)
        until { names(a, R.id.rv_kechuang_list).size == 5 }
        assertEquals(listOf("宋佳", "孙燕", "李秀英", "何勇", "赵磊"), names(a, R.id.rv_kechuang_list))
        // The screen starts with a fixed filter and `kcb=1`, and shows that sort as the third menu
        // entry.
        assertTrue(last("/api/v2/customers").endsWith("&filter=rjzcjx&pkgId=&kcb=1"))
        assertEquals("日均资产降序", shownTexts(a.findViewById(R.id.rv_kechuang_menu))[2])

        // Each link view starts `WebViewActivity` with the page passed in the `direct_url` extra.
        for ((link, page) in listOf(R.id.tv_conditions to "#/notice", R.id.tv_articles to "#/articles?keywords=科创板&type=4")) {
            a.findViewById<View>(link).performClick()
            // `nextStartedActivity` takes the next pending intent off the queue, so each pass of
            // the loop sees only its own intent.
            val web = shadowOf(app).nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, web.component?.className)
            assertEquals("http://preview.crm.example/webapp_v2/static/$page", web.getStringExtra("direct_url"))
        }
    }

    @Test
    fun twelveGridPackagesGroupsAndColumns() {
        val a = screen(RouterUtil.ROUTER_ACTIVITY_CUSTOMER_PALACE)
        // Three group rows mark that the grid has loaded.
        until { shownTexts(a.findViewById(R.id.rv_palace_group)).size == 3 }
        assertEquals(listOf("全部", "增值服务包", "投顾服务包", "经纪关系"), shownTexts(a.findViewById(R.id.rv_palace_package)))
        // each value sits under its column's header and beside its group's name
        fun at(v: View) = IntArray(2).also { v.getLocationOnScreen(it) }
        val (menu, groups, columns) = listOf(R.id.rv_palace_menu, R.id.rv_palace_group, R.id.rv_palace_type).map { a.findViewById<ViewGroup>(it) }
        // Requiring more than one column makes the loop below check alignment across columns.
        assertTrue(columns.childCount > 1)
        for (c in 0 until columns.childCount) {
            val cells = columns.getChildAt(c).findViewById<ViewGroup>(R.id.rv_palace_type_item)
            // A column's cells share its header's x position and sit below it.
            assertTrue(at(menu.getChildAt(c))[0] == at(cells)[0] && at(menu.getChildAt(c))[1] < at(cells)[1])
            // The first three cells of every column line up in y with the three group rows.
            assertEquals((0..2).map { at(groups.getChildAt(it))[1] }, (0..2).map { at(cells.getChildAt(it))[1] })
        }
        // the selected column's header carries its mark
        assertNotNull((0 until menu.childCount).map { menu.getChildAt(it).findViewById<ImageView>(R.id.iv_staff) }.single { it.visibility == View.VISIBLE }.drawable)
        assertEquals(listOf("全部", "高净值", "L2行情"), shownTexts(a.findViewById(R.id.rv_palace_group)))
        assertEquals("2024-06-28", a.findViewById<TextView>(R.id.tv_update_date).text)

        // Clicking a column header changes the order of the group rows.
        click(a.findViewById(R.id.rv_palace_menu), "资产净流入(万)")
        assertEquals(listOf("全部", "L2行情", "高净值"), shownTexts(a.findViewById(R.id.rv_palace_group)))

        click(a.findViewById(R.id.rv_palace_package), "经纪关系")
        // The "经纪关系" package replaces the groups with a single row and sends `jjgx=1`.
        until { shownTexts(a.findViewById(R.id.rv_palace_group)) == listOf("经纪关系") }
        assertEquals("jjgx=1", last("/api/v2/customers/twlvecustomerlist"))
        // That package shows 9 columns.
        assertEquals(9, a.findViewById<RecyclerView>(R.id.rv_palace_menu).adapter!!.itemCount)
        assertTrue(shownTexts(cell(a.findViewById(R.id.rv_palace_type), 6)).contains("68.2%"))
    }

    @Test
    fun smallAmountCustomers() {
        val a = screen(RouterUtil.ROUTER_ACTIVITY_CUSTOMER_SMALL_AMOUNT)
        until { names(a, R.id.rv_customer_list).size == 5 }
        assertEquals(listOf("李秀英", "黄丽", "朱琳", "罗娟", "高洁"), names(a, R.id.rv_customer_list))
        // The list starts with this filter already applied.
        assertTrue(last("/api/v2/customers/small").contains("&filter=cwxerqjx&"))
        assertTrue(shownTexts(a.findViewById(R.id.rv_customer_list)).contains("成为小额2017/03/07"))
    }

    @Test
    fun marginCustomersCountListAndTips() {
        val a = screen(RouterUtil.ROUTER_ACTIVITY_CUSTOMER_TWO_FUSION)
        // Both conditions are needed because the counts line has its own request and can arrive
        // after the rows.
        until { names(a, R.id.rv_customer_list).size == 6 && a.findViewById<TextView>(R.id.tv_content).text.isNotEmpty() } // the counts have their own request
        assertEquals("推荐开通4,推荐激活3;本月新开通6,新激活4", a.findViewById<TextView>(R.id.tv_content).text)
        assertEquals(listOf("王建国", "陈静", "周杰", "马超", "何勇", "梁涛"), names(a, R.id.rv_customer_list))

        a.findViewById<View>(R.id.ll_customer_two_fusion_tips).performClick()
        val tips = dialogView(a, "customerTwoFusionDialog")
        assertEquals("1250.00万", tips.findViewById<TextView>(R.id.tv_this_sum).text)
    }

    @Test
    fun multiFilterJoinsTheChosenLevelsAndResetClearsThem() {
        val a = screen(RouterUtil.ROUTER_ACTIVITY_CUSTOMER_TWO_FUSION)
        until { names(a, R.id.rv_customer_list).size == 6 }
        // Ticks C1 and C3, which are sent joined as `riskLevel=1%2C3`.
        filterBy(a, R.id.rv_two_fusion_menu, "C1", "C3")
        until { names(a, R.id.rv_customer_list).size == 2 }
        assertEquals(listOf("陈静", "何勇"), names(a, R.id.rv_customer_list))
        assertTrue(last("/api/v2/customers/margin").contains("&riskLevel=1%2C3&"))

        click(a.findViewById(R.id.rv_two_fusion_menu), "筛选")
        // "重置" clears every ticked level and reloads the list with an empty `riskLevel`.
        click(popup(), "重置")
        until { names(a, R.id.rv_customer_list).size == 6 }
        assertTrue(last("/api/v2/customers/margin").contains("&riskLevel=&"))

        // Unticking every chosen level lists them all again.
        filterBy(a, R.id.rv_two_fusion_menu, "C3")
        // Ticking only C3 narrows the list to one row.
        until { names(a, R.id.rv_customer_list).size == 1 }
        filterBy(a, R.id.rv_two_fusion_menu, "C3")
        until { names(a, R.id.rv_customer_list).size == 6 }
        assertTrue(last("/api/v2/customers/margin").contains("&riskLevel=&"))
    }

    @Test
    fun adviserFilterListsAllAgainOnceEveryLevelIsUnticked() {
        val a = screen(RouterUtil.ROUTER_ACTIVITY_CUSTOMER_ADVISOR)
        until { names(a, R.id.rv_customer_list).size == 8 }
        // The same toggling on the adviser screen, where the parameter is named `riskLevels`.
        filterBy(a, R.id.rv_advisor_menu, "C1")
        until { names(a, R.id.rv_customer_list).size == 4 }
        filterBy(a, R.id.rv_advisor_menu, "C1")
        until { names(a, R.id.rv_customer_list).size == 8 }
        assertTrue(last("/api/v2/investment/getinvestmentcustlist").contains("&riskLevels=&"))
    }

    @Test
    fun aFailedListQueryShowsTheMessageAndTheEmptyState() {
        val a = screen(RouterUtil.ROUTER_ACTIVITY_CUSTOMER_SERVICE)
        until { names(a, R.id.rv_customer_service_data).size == 14 }
        // With the server stopped, the next list request fails.
        BackendServer.stop()
        click(a.findViewById(R.id.rv_type), "投顾服务包")
        // Waits until the error dialog has been added under the `messageDialog` tag.
        until { a.supportFragmentManager.findFragmentByTag("messageDialog")?.isAdded == true }
        assertTrue(shownTexts(dialogView(a, "messageDialog")).contains("提示"))
        // The failure empties the list and adds the `noDataFragment`.
        assertEquals(emptyList<String>(), names(a, R.id.rv_customer_service_data))
        assertTrue(a.supportFragmentManager.findFragmentByTag("noDataFragment")?.isAdded == true)
    }
}
