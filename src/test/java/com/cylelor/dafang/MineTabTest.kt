/*
 * Exercises the mine tab and the screens it leads to: the card and menu rows, notification
 * switches kept in step with the server, the contact phone edit, the about page's version check,
 * and the home guide overlay. Inherited helpers open home or a routed screen, wait with until, and
 * read dialogs by tag. openMine waits until the tab's list shows the level in its first cell, so
 * each test starts from a loaded tab. Server data is changed per test through TestBackend.store
 * before a screen opens, and requests are checked through BackendServer.received.
 */
package com.cylelor.dafang

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.calnonex.slothrestme.SlothGson
import com.cylelor.dafang.biz.mine.UserProfileActivity
import com.cylelor.dafang.features.AboutActivity
import com.cylelor.dafang.features.WebViewActivity
import com.cylelor.dafang.home.HomeActivity
import com.cylelor.dafang.homepages.mine.TabMyFragment
import com.cylelor.dafang.homepages.mine.setting.SettingActivity
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.persistent.SavedUser
import com.cylelor.dafang.utils.RouterUtil
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class MineTabTest : ScreenTest() {
    /**
     * A missing list or adapter counts as zero items, so the wait keeps running until the list
     * exists, has items and its first cell shows the level Lv3.
     */
    private fun openMine(): HomeActivity = openHome(SlothGson.toJson(mapOf("hk" to TabMyFragment.MODULE))).also { home ->
        until { home.findViewById<RecyclerView?>(R.id.mine_rv)?.adapter?.itemCount ?: 0 > 0 && text(cell(home.findViewById(R.id.mine_rv), 0), R.id.tv_mine_level) == "Lv3" }
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Routes the native module URL for path and starts the screen of type from it.
     */
    private fun <T : Activity> route(type: Class<T>, path: String) = start(type, open(RestConstants.nativeModuleURL(path)))

    private fun message(activity: FragmentActivity): String {
        // Reads the message of the messageDialog, then taps OK so that dialog is gone before the
        // next action.
        return dialogView(activity, "messageDialog").let { text(it, R.id.dialog_message_content).also { _ -> it.findViewById<View>(R.id.dialog_message_ok).performClick() } }
    }

    /** The guide overlay of home after the mine tab has loaded, with this version installed. */
    private fun guide(versionCode: Long, versionName: String = "6.3.0"): View {
        // Sets the installed versionCode and versionName in Robolectric's package info before home
        // opens, since the overlay is decided from them.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).apply { longVersionCode = versionCode; this.versionName = versionName }
        return openMine().also { frame() }.findViewById(R.id.work_tips_container)
    }

    @Test
    fun minePageShowsCardSalaryPointsAndMenuRows() {
        val rv = openMine().findViewById<RecyclerView>(R.id.mine_rv)
        // Cell 0 is the user card; cell 1 holds the pending points.
        assertEquals(listOf("张伟", "投资顾问"), listOf(text(cell(rv, 0), R.id.mine_card_name), text(cell(rv, 0), R.id.mine_card_title)))
        assertEquals("120", text(cell(rv, 1), R.id.tv_mine_wait_point))
        until { text(cell(rv, 2), R.id.mine_item_salary).isNotEmpty() } // the salary has its own request
        assertEquals(listOf("开户有礼", "1200.00"), listOf(text(cell(rv, 2), R.id.mine_item_title), text(cell(rv, 2), R.id.mine_item_salary)))
        // the salary row keeps its amount hidden
        assertEquals(View.GONE, cell(rv, 4).findViewById<View>(R.id.mine_item_salary).visibility)
        // Menu titles sit at rows 6, 8, 10 and 12, and the logout row at 14 uses its own title
        // view.
        assertEquals(listOf("中证签约", "个人资料", "关于", "设置", "退出登录"), listOf(6, 8, 10, 12).map { text(cell(rv, it), R.id.mine_item_title) } + text(cell(rv, 14), R.id.mine_title_title))

        // Row 2 opens its web page, then each listed row opens its native screen;
        // nextStartedActivity also takes each start off the queue between checks.
        cell(rv, 2).performClick()
        assertEquals("http://preview.crm.example/webapp_v2/static/#/khyl", shadowOf(app).nextStartedActivity.getStringExtra("direct_url"))
        for ((row, screen) in listOf(8 to UserProfileActivity::class.java, 10 to AboutActivity::class.java, 12 to SettingActivity::class.java)) {
            cell(rv, row).performClick()
            assertEquals(screen.name, shadowOf(app).nextStartedActivity.component?.className)
        }
    }

    /**
     * A fixed 360x640 dp screen gives the window a known height for the fit check of the system
     * notification row.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun notificationSwitchesAsTheServerKeepsThem() {
        // 24 message types, on and off in turn after the first three
        TestBackend.store { d -> (4..24).forEach { d.getAsJsonArray("settings").add(JsonParser.parseString("""{"msgType": "$it", "msgTypeName": "提醒$it", "msgStatus": "${it % 2}"}""")) } }
        // The route override below keys this path as a PATCH.
        val modify = "/api/v2/push/settings/modifypushsetting"
        fun switches(): List<Switch> {
            // A new setting screen is opened on each call, so each list shows what the server
            // holds at that moment.
            val setting = route(SettingActivity::class.java, RouterUtil.ROUTER_ACTIVITY_SETTING)
            val rv = setting.findViewById<RecyclerView>(R.id.rv_setting)
            // 24 types: the three the backend already has plus the 21 added above.
            until { rv.adapter!!.itemCount == 24 }
            // the system notification row stays on screen below the list
            val row = setting.findViewById<View>(R.id.ll_invoke_setting)
            // The row's top in the window plus its height must not pass the bottom of the decor
            // view.
            assertTrue(row.height > 0 && IntArray(2).also { row.getLocationInWindow(it) }[1] + row.height <= setting.window.decorView.height)
            // each row shows its title beside its switch; scrolling through reused rows sends nothing
            assertEquals(listOf("系统通知", "客户提醒", "业务机会"), (0..2).map { cell(rv, it).findViewById<TextView>(R.id.tv_title) }.filter { it.width > 0 }.map { it.text.toString() })
            (23 downTo 0).forEach { cell(rv, it) }
            return (0..2).map { cell(rv, it).findViewById(R.id.switch_message_setting) }
        }
        // Rows 0 and 1 start on and row 2 off, as the server sent them.
        assertEquals(listOf(true, true, false), switches().map { it.isChecked })
        switches()[2].performClick()
        until { BackendServer.received(modify).isNotEmpty() }
        // Lets any late duplicate request arrive before the bodies are read.
        pass(500)
        val sent = BackendServer.received(modify).map { JsonParser.parseString(it).asJsonArray }
        // Exactly one body was sent, an array whose first object sets type 3 to status 1.
        assertEquals(listOf(listOf("3", "业务机会", "1")), sent.map { b -> listOf("msgType", "msgTypeName", "msgStatus").map { b[0].asJsonObject[it].asString } })
        // A fresh screen shows row 2 on, so the server kept the change.
        assertEquals(listOf(true, true, true), switches().map { it.isChecked })

        // a change the server refuses is switched back
        TestBackend.store { it.getAsJsonObject("routes").add("crm PATCH $modify", JsonParser.parseString("""{"body": {"code": 500, "status": "fail", "message": "保存失败"}}""")) }
        // Row 2 is on here; the click turns it off, and after the refusal below it is turned back
        // on.
        val third = switches()[2]
        third.performClick()
        until { BackendServer.received(modify).size == 2 }
        pass(500)
        assertTrue(third.isChecked)
    }

    @Test
    fun changeContactPhoneAndTheServersRefusal() {
        val profile = route(UserProfileActivity::class.java, RouterUtil.ROUTER_ACTIVITY_USER_PROFILE)
        // The profile shows the name, the business line and the contact phone in an editable
        // field.
        assertEquals("张伟", text(profile.window.decorView, R.id.user_profile_title))
        assertEquals("021-58880000", text(profile.window.decorView, R.id.tv_tel_business))
        val tel = profile.findViewById<EditText>(R.id.et_tel_num)
        assertEquals("021-58881001", tel.text.toString())

        tel.setText("021-66668888")
        // Confirm sends the field as a tel JSON body; on success the saved user's tel changes too.
        profile.findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("修改成功", message(profile))
        assertEquals("{\"tel\":\"021-66668888\"}", BackendServer.received("/api/v2/profile/telmodify")[0])
        assertEquals("021-66668888", SavedUser.get()!!.info!!.tel)

        // the field is sent as it is; the server refuses an empty or malformed number
        for (bad in listOf("", "12ab")) {
            tel.setText(bad)
            profile.findViewById<View>(R.id.tv_confirm).performClick()
            assertEquals("电话号码格式不正确", message(profile))
        }
        // drop(1) skips the accepted request, leaving the two refused bodies as they were typed.
        assertEquals(listOf("{\"tel\":\"\"}", "{\"tel\":\"12ab\"}"), BackendServer.received("/api/v2/profile/telmodify").drop(1))
        // A refused change keeps the saved tel at the last accepted value.
        assertEquals("021-66668888", SavedUser.get()!!.info!!.tel)
    }

    @Test
    fun aboutShowsTheVersionChecksForUpdatesAndOpensItsPages() {
        val about = route(AboutActivity::class.java, RouterUtil.ROUTER_ACTIVITY_ABOUT)
        // With 6.3.0 installed and 6.3.0 reported as newest, the new-version dot stays hidden and
        // the check reports no update.
        assertEquals("版本 6.3.0", text(about.window.decorView, R.id.about_title))
        // The newest version comes from a request, so the label is awaited before it is read.
        until { text(about.window.decorView, R.id.about_new_version).isNotEmpty() }
        assertEquals("最新版本 6.3.0", text(about.window.decorView, R.id.about_new_version))
        assertEquals(View.GONE, about.findViewById<View>(R.id.about_new_dot).visibility)
        about.findViewById<View>(R.id.about_check_update).performClick()
        assertEquals("当前已是最新版本", message(about))
        about.findViewById<View>(R.id.about_introduction_btn).performClick()
        // Both pages are under RestConstants.H5HOST with the installed version as a query
        // parameter.
        assertEquals(WebViewActivity::class.java.name, shadowOf(app).nextStartedActivity.also { assertEquals(RestConstants.H5HOST + "/about?version=6.3.0", it.getStringExtra("direct_url")) }.component?.className)
        about.findViewById<View>(R.id.about_update_history_btn).performClick()
        assertEquals(RestConstants.H5HOST + "/updatehistory?version=6.3.0", shadowOf(app).nextStartedActivity.getStringExtra("direct_url"))

        // From here the installed version is 0.9, older than the newest reported.
        installed("0.9")
        val older = route(AboutActivity::class.java, RouterUtil.ROUTER_ACTIVITY_ABOUT)
        until { older.findViewById<View>(R.id.about_new_dot).visibility == View.VISIBLE }
        assertEquals("最新版本 1.0.0", text(older.window.decorView, R.id.about_new_version))
        older.findViewById<View>(R.id.about_check_update).performClick()
        // With an update available, the check opens the updateDialog and its cancel button is
        // visible.
        assertEquals(View.VISIBLE, dialogView(older, "updateDialog").findViewById<View>(R.id.dialog_update_cancel).visibility)
    }

    @Test
    fun guideOverlayOnlyForTheNamedVersionCodes() {
        // 6300 is not one of the codes that get the overlay, so it stays hidden.
        assertEquals(View.GONE, guide(6300).visibility)
        val shown = guide(6000)
        assertEquals(View.VISIBLE, shown.visibility)
        // The button hides the overlay, and the dismissal holds for the new home that guide()
        // opens next.
        shown.findViewById<View>(R.id.work_tips_btn).performClick()
        assertEquals(View.GONE, shown.visibility)
        // dismissed for this version name; up to 5000 every version code gets it
        assertEquals(View.GONE, guide(6000).visibility)
        assertEquals(View.VISIBLE, guide(5000, "5.0.0").visibility)
    }
}
