/*
 * Robolectric tests of the message features: the home badge, the message tab, the conversation
 * list with open orders, the chat screen, and the adviser sessions and chats. Messages and orders
 * are added to the fake server's data through `TestBackend.store`, and the screens pick them up
 * through their own polling. The checks therefore read rows repeatedly until they match. `imLogin`
 * and `investLogin` sign the two chat engines in first, because the screens these tests open
 * directly need a signed-in engine. `rows` and `row` read each row's texts and treat a list that
 * is mid-update as not ready.
 */
package com.cylelor.dafang.homepages.message

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.cylelor.dafang.LoginActivity
import com.cylelor.dafang.R
import com.cylelor.dafang.ScreenTest
import com.cylelor.dafang.TestBackend
import com.cylelor.dafang.biz.message.investim.IMInvestUtil
import com.cylelor.dafang.features.WebViewActivity
import com.cylelor.dafang.homepages.message.chat.ChatActivity
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.im.IMUtil
import com.cylelor.dafang.widget.tabbar.HomeTabBarButton
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MessageTest : ScreenTest() {
    /** The texts of each row (none while the list still lays out a change). */
    private fun rows(rv: RecyclerView) = runCatching { (0 until rv.adapter!!.itemCount).map { shownTexts(cell(rv, it)) } }.getOrDefault(emptyList())

    /**
     * The last text of the last row, or null while the list is empty.
     */
    private fun lastText(rv: RecyclerView) = rows(rv).lastOrNull()?.lastOrNull()

    /** The row showing [text]. */
    private fun row(rv: RecyclerView, text: String): View {
        var found: View? = null
        // `found` is reset on every try, and the first row containing `text` ends the wait.
        until { found = runCatching { (0 until rv.adapter!!.itemCount).map { cell(rv, it) }.firstOrNull { text in shownTexts(it) } }.getOrNull(); found != null }
        return found!!
    }

    /**
     * Appends `message` to the `messages` array of `section` in the server's data, where the app's
     * next poll finds it.
     */
    private fun customerWrites(section: String, message: JsonObject) = TestBackend.store { it.getAsJsonObject(section).getAsJsonArray("messages").add(message) }

    /** The chat engines sign in as the home starts them. */
    private fun imLogin() {
        // Login completes once `imUserInfo` is set.
        IMUtil.login()
        until { IMUtil.imUserInfo != null }
    }

    private fun investLogin() {
        var authed = false
        // The login callback sets the flag the wait checks.
        IMInvestUtil.login { authed = true }
        until { authed }
    }

    private fun json(text: String) = JsonParser.parseString(text).asJsonObject

    @Test
    fun messageTabShowsGroupsChatsAndTheAdviserRowReportsAnOpenedGroupReadAndGrabsAnOrder() {
        val home = openHome()
        // Five tab buttons; the message tab is the one at index 2.
        until { home.findViewById<ViewGroup>(R.id.btn_container).childCount == 5 }
        // the home's badge from the start: 2 + 3 in the server's groups, 2 in the adviser chats
        val tips = (home.findViewById<ViewGroup>(R.id.btn_container).getChildAt(2) as HomeTabBarButton).findViewById<TextView>(R.id.tv_msg_tips)
        until { tips.text == "7" }
        home.findViewById<ViewGroup>(R.id.btn_container).getChildAt(2).performClick()
        val list = home.findViewById<RecyclerView>(R.id.message_rv)
        // Six rows once everything has arrived.
        until { list.adapter!!.itemCount == 6 }
        // the open order, the adviser row (with the adviser chats' unread count), the own conversation, then the server's groups
        assertEquals("[源:微信] 咨询两融利率", row(list, "客户陈女士").findViewById<TextView>(R.id.im_group_get_order_content).text)
        assertEquals("本月收益2.3%，稍后把月报发给您。", row(list, "刘洋").findViewById<TextView>(R.id.im_group_invest_content).text)
        // The unread count is awaited separately because it can arrive after the row itself.
        until { row(list, "刘洋").findViewById<TextView>(R.id.tv_count).text == "2" }
        assertEquals("[源:APP] 请问科创板开通需要什么条件？", row(list, "客户王先生").findViewById<TextView>(R.id.im_group_content).text)
        // The server's groups fill the last three rows, in this order.
        until { rows(list).takeLast(3).map { it[0] } == listOf("系统通知", "客户提醒", "业务机会") }
        assertEquals("7", tips.text)

        row(list, "系统通知").performClick()
        assertEquals(WebViewActivity::class.java.name, opened())
        until { BackendServer.received("/api/v2/info/readmsgtype").isNotEmpty() }
        // The read request's body is JSON; its `msgType` names the opened group.
        assertEquals("1", json(BackendServer.received("/api/v2/info/readmsgtype")[0])["msgType"].asString)
        until { tips.text == "5" } // the 2 of the read group go, the adviser chats' 2 stay

        // Grabbing the open order opens the chat, shows a toast and sends the order id.
        row(list, "客户陈女士").findViewById<View>(R.id.im_group_get_order_btn).performClick()
        assertEquals(ChatActivity::class.java.name, opened())
        assertEquals("抢单成功", ShadowToast.getTextOfLatestToast())
        assertEquals("orderId=O9002", BackendServer.received("/im/kefu/order/snatchOrder")[0])
    }

    @Test
    fun homeStartsBothChatEnginesAndLogOutEndsTheirPolls() {
        openHome()
        // Counts the poll requests of both engines together.
        val polls = { BackendServer.received("/im/kefu/msg/poll").size + BackendServer.received("/im/message/polling").size }
        until { BackendServer.received("/im/kefu/msg/poll").isNotEmpty() && BackendServer.received("/im/message/polling").isNotEmpty() }
        // log out opens login, which ends the session
        RouterUtil.gotoLogin(app)
        // Starts the intent that `gotoLogin` issued.
        start(LoginActivity::class.java, shadowOf(app).nextStartedActivity)
        pass(BackendServer.pollWaitMillis + 1000) // a poll already asked for is answered
        // Counted only after any poll already in flight has been answered.
        val after = polls()
        pass(6000) // longer than the engines' 5 s wait between polls
        // An unchanged count over longer than one poll interval shows that both engines stopped
        // polling.
        assertEquals(after, polls())
    }

    @Test
    fun conversationListShowsOwnAndOpenOrdersAndGrabOpensTheChat() {
        imLogin()
        val group = screen("/modules/chat/group", "{\"title\":\"小方必应\"}")
        val list = group.findViewById<RecyclerView>(R.id.chat_group_rv)
        // the open order comes when the poll announces it
        until { list.adapter!!.itemCount == 2 }
        assertEquals("小方必应", group.findViewById<TextView>(R.id.chat_group_title).text)
        // a new open order is fetched again by each poll while it is open, shown once, and goes when another adviser takes it
        val order = json("""{"orderId":"O9003","userId":"K2003","userName":"客户赵先生","content":"咨询基金定投","source":"APP","lastMsgDate":1719537600000,"_staff":""}""")
        // The order goes into the server's data, and the next poll brings it in as a third row.
        TestBackend.store { it.getAsJsonObject("im").getAsJsonArray("orders").add(order) }
        until { list.adapter!!.itemCount == 3 }
        // After two full poll waits the count is still 3, so repeated fetches did not add the
        // order twice.
        pass(BackendServer.pollWaitMillis * 2 + 1000)
        assertEquals(3, list.adapter!!.itemCount)
        // Sets `_staff` on the same object already stored, marking the order as taken by another
        // adviser; its row then goes.
        TestBackend.store { order.addProperty("_staff", "U1002") }
        until { list.adapter!!.itemCount == 2 }
        assertTrue(shownTexts(cell(list, 0)).contains("客户陈女士"))
        // a customer already chatting here who opens another order keeps both rows when they write
        TestBackend.store { it.getAsJsonObject("im").getAsJsonArray("orders").add(json("""{"orderId":"O9004","userId":"K2001","userName":"客户王先生","content":"咨询融资融券","source":"APP","lastMsgDate":1719537600000,"_staff":""}""")) }
        until { list.adapter!!.itemCount == 3 }
        // The fetch count is captured before the message so the wait below can detect the new
        // fetch.
        val snatched = BackendServer.received("/im/kefu/order/getSnatchedOrder").size
        customerWrites("im", json("{\"id\":\"9\",\"fromId\":\"K2001\",\"toId\":\"U1001\",\"type\":\"0\",\"category\":\"0\",\"content\":\"好的\",\"createDate\":${System.currentTimeMillis()},\"orderId\":\"O9001\"}"))
        until { BackendServer.received("/im/kefu/order/getSnatchedOrder").size > snatched }
        // Gives the list time to settle after the fetch before it is read.
        pass(1000)
        val wang = (0 until list.adapter!!.itemCount).map { cell(list, it) }.filter { "客户王先生" in shownTexts(it) }
        // That customer has exactly two rows: the open order with a visible grab button first,
        // then the own conversation without one.
        assertEquals(listOf(true, false), wang.map { it.findViewById<View>(R.id.im_group_get_order_btn)?.visibility == View.VISIBLE })
        row(list, "客户陈女士").findViewById<View>(R.id.im_group_get_order_btn).performClick()
        assertEquals(ChatActivity::class.java.name, opened())
        assertEquals("orderId=O9002", BackendServer.received("/im/kefu/order/snatchOrder")[0])
    }

    @Test
    fun chatShowsHistorySendsSkipsEmptyShowsPolledMessagesAndTransfers() {
        imLogin()
        val chat = screen("/modules/chat/detail", "{\"title\":\"客户王先生\",\"id\":\"K2001\"}")
        val list = chat.findViewById<RecyclerView>(R.id.chat_rv)
        var history = emptyList<String>()
        until { history = rows(list).flatten(); "请问科创板开通需要什么条件？" in history }
        // The history is listed oldest first.
        assertTrue(history.indexOf("您好，我是您的投资顾问张伟。") < history.indexOf("请问科创板开通需要什么条件？"))

        // Sending with the input still empty must send nothing; the single request asserted below
        // proves it.
        chat.findViewById<View>(R.id.chat_send).performClick()
        chat.findViewById<EditText>(R.id.chat_input).setText("需要两年交易经验")
        chat.findViewById<View>(R.id.chat_send).performClick()
        until { BackendServer.received("/im/kefu/msg/send").isNotEmpty() }
        assertEquals(1, BackendServer.received("/im/kefu/msg/send").size)
        // The body starts with the customer id taken from the screen's `id` parameter.
        assertTrue(BackendServer.received("/im/kefu/msg/send")[0].startsWith("toId=K2001&content="))
        // a time header above it: more than five minutes since the last message
        until { rows(list).takeLast(2).map { it.last() }.let { it.size == 2 && it[0].matches(Regex("\\d\\d:\\d\\d")) && it[1] == "需要两年交易经验" } }

        customerWrites("im", json("{\"id\":\"9\",\"fromId\":\"K2001\",\"toId\":\"U1001\",\"type\":\"0\",\"category\":\"0\",\"content\":\"好的，谢谢\",\"createDate\":${System.currentTimeMillis()},\"orderId\":\"O9001\"}"))
        until { lastText(list) == "好的，谢谢" }

        chat.findViewById<View>(R.id.chat_detail_transfer).performClick()
        // Picking this transfer option closes the chat once the transfer succeeds.
        dialogView(chat, "ImTransferDialog").findViewById<View>(R.id.dialog_im_transfer_95571).performClick()
        until { chat.isFinishing }
        assertEquals("转组成功", ShadowToast.getTextOfLatestToast())
        // The transfer request names the customer and the target group.
        assertEquals("userId=K2001&toGroup=0", BackendServer.received("/im/kefu/order/transferGroup")[0])
    }

    @Test
    fun adviserSessionsRenameRefusesEmptyAndDeletes() {
        investLogin()
        val sessions = screen("/modules/message/interestList", "{}")
        val list = sessions.findViewById<RecyclerView>(R.id.chat_group_rv)
        // The sessions are listed by name, in this order.
        until { rows(list).map { it[0] } == listOf("刘洋", "结缘客户群") }

        // Long-clicks the row, then calls the popup's item listener directly with the chosen item.
        fun menu(row: String, item: Int) {
            row(list, row).performLongClick()
            val popup = ShadowPopupMenu.getLatestPopupMenu()
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
        }
        menu("刘洋", R.id.item_tips_rename)
        // Confirming with an empty input shows a toast and closes the dialog without sending
        // anything.
        dialogView(sessions, "ImRenameDialog").findViewById<View>(R.id.tv_confirm).performClick()
        assertEquals("请输入备注", ShadowToast.getTextOfLatestToast())
        until { dialog(sessions, "ImRenameDialog") == null }
        menu("刘洋", R.id.item_tips_rename)
        dialogView(sessions, "ImRenameDialog").apply { findViewById<EditText>(R.id.et_input).setText("刘总") }.findViewById<View>(R.id.tv_confirm).performClick()
        until { BackendServer.received("/im/session/remark").isNotEmpty() }
        // Exactly one remark request, so the empty confirm sent none.
        assertEquals(1, BackendServer.received("/im/session/remark").size)
        assertEquals("刘总", json(BackendServer.received("/im/session/remark")[0])["remark"].asString)

        menu("结缘客户群", R.id.item_tips_delete)
        until { rows(list).map { it[0] } == listOf("刘洋") }
    }

    @Test
    fun adviserChatShowsHistoryMarksReadSendsAndShowsPolledMessages() {
        investLogin()
        val chat: Activity = screen("/modules/message/interestChat", "{\"id\":\"S1\",\"title\":\"刘洋\"}")
        val list = chat.findViewById<RecyclerView>(R.id.chat_rv)
        var history = emptyList<String>()
        until { history = rows(list).flatten(); "本月收益2.3%，稍后把月报发给您。" in history }
        assertTrue(history.indexOf("张经理，最近的基金组合收益怎么样？") < history.indexOf("本月收益2.3%，稍后把月报发给您。"))
        // Opening the chat resets the session's unread count, and the request names the session.
        until { BackendServer.received("/im/message/update/new/count/zero").isNotEmpty() }
        assertTrue("sessionId=S1" in BackendServer.received("/im/message/update/new/count/zero")[0])

        chat.findViewById<EditText>(R.id.chat_input).setText("月报已发送")
        chat.findViewById<View>(R.id.chat_send).performClick()
        until { lastText(list) == "月报已发送" }

        // The customer's message reaches the chat through polling and becomes its last row.
        customerWrites("invest", json("{\"messageId\":\"120\",\"type\":\"0\",\"fromUserId\":\"K3001\",\"fromUserName\":\"刘洋\",\"msg\":\"收到\",\"sessionId\":\"S1\",\"sendTime\":\"${System.currentTimeMillis()}\",\"isRead\":\"0\"}"))
        until { lastText(list) == "收到" }

        // opened from that message, the chat lists each earlier message once
        val fromMessage: Activity = screen("/modules/message/interestChat", "{\"id\":\"S1\",\"title\":\"刘洋\",\"msgId\":\"120\"}")
        // The chat is opened with a `msgId` this time.
        until { "月报已发送" in rows(fromMessage.findViewById(R.id.chat_rv)).flatten() }
        // Gives any duplicate rows time to arrive before counting.
        pass(1000)
        assertEquals(1, rows(fromMessage.findViewById(R.id.chat_rv)).flatten().count { it == "本月收益2.3%，稍后把月报发给您。" })
    }
}
