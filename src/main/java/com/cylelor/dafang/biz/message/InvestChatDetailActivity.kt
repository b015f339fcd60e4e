/*
 * Shows one investment chat session: it loads message history from the server in pages, shows a
 * remark label for the session, and sends typed text through IMInvestUtil. Three event-bus
 * subscribers are registered in onCreate and unregistered in onDestroy, and they append incoming
 * messages, append sent messages and refresh the remark. These helper classes, along with the
 * keyboard listener, work directly on this activity's internal fields. lastMessageId acts as a
 * cursor: each page that adds messages moves it to the last message id received, and the next
 * pull-to-refresh starts from there.
 */
package com.cylelor.dafang.biz.message

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.biz.message.adapter.AdapterInvestChat
import com.cylelor.dafang.biz.message.dialog.InvestRenameDialog
import com.cylelor.dafang.biz.message.investim.IMInvestUtil
import com.cylelor.dafang.biz.message.investim.InvestSessionRenameEvent
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.responses.RespInvestGetRemark
import com.cylelor.dafang.networks.responses.RespInvestMessageList
import com.cylelor.dafang.persistent.SavedUser
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.StringUtil
import com.cylelor.dafang.utils.ToastUtil
import com.cylelor.dafang.utils.analysis.AnalyzeScene
import com.cylelor.dafang.widget.MySwipeRefreshLayout
import com.calnonex.koala.eventhub.EventBus
import com.calnonex.koala.eventhub.Subscription
import com.calnonex.slothrestme.SlothString

@Route(path = RouterUtil.ROUTER_ACTIVITY_MESSAGE_INVEST_CHAT_DETAIL)
@AnalyzeScene("/modules/message/interestChat")
class InvestChatDetailActivity : BaseActivity() {
    /**
     * Content root view, set in onCreate; onResume, onPause and KeyboardLayoutListener dereference
     * it with !!, so it must be assigned before any of them run.
     */
    internal var rootView: View? = null
    /**
     * Stays 0 until KeyboardLayoutListener's first layout pass records the bar heights; a value of
     * 0 means not yet measured.
     */
    internal var statusBarHeight = 0
    internal var navigationBarHeight = 0
    internal val adapter = AdapterInvestChat()
    /**
     * Sent as startRowId; starts from the "msgId" extra when one is given, otherwise empty.
     */
    internal var lastMessageId = ""
    /**
     * Session id from the "id" extra; used to load, send, look up the remark and filter polled
     * messages. It stays empty if the extra is missing or is not a String.
     */
    internal var toId = ""
    /**
     * Limits the automatic scroll to the bottom to the first page that actually adds messages.
     */
    internal var isFirst = true
    private val subscribeSendMessage = SendMessageSubscriber(this)
    /**
     * Applies the same show or hide rule as getRenameInfo: the label is hidden for a null or empty
     * remark and shown otherwise.
     */
    private val subscribeRename = object : Subscription<InvestSessionRenameEvent>() {
        override fun handleMessage(event: InvestSessionRenameEvent) {
            if (event.remark.isNullOrEmpty()) {
                findViewById<AppCompatTextView>(R.id.tv_rename).visibility = View.GONE
            } else {
                findViewById<AppCompatTextView>(R.id.tv_rename).text = StringUtil.getString(event.remark)
                findViewById<AppCompatTextView>(R.id.tv_rename).visibility = View.VISIBLE
            }
        }
    }
    private val subscribeNewMessage = NewMessageSubscriber(this)
    private val layoutListener = KeyboardLayoutListener(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invest_chat_detail)
        // Keeps the inflated layout root so the keyboard listener can measure the visible window
        // frame against it.
        rootView = findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        findViewById<FrameLayout>(R.id.chat_detail_back).setOnClickListener { finish() }
        val title = getExtraByKey("title")
        if (title is String) {
            findViewById<AppCompatTextView>(R.id.chat_detail_title).text = title
        }
        findViewById<RecyclerView>(R.id.chat_rv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.chat_rv).adapter = adapter
        // toId is read before any getMessageList call, because the request sends it as sessionId.
        val id = getExtraByKey("id")
        if (id is String) {
            toId = id
        }
        val msgId = getExtraByKey("msgId")
        // With a msgId extra the first load starts from that message; without one, the call
        // further down loads with an empty cursor.
        if (msgId is String) {
            lastMessageId = msgId
            getMessageList()
        }
        findViewById<MySwipeRefreshLayout>(R.id.chat_refresh).setOnRefreshListener { getMessageList() }
        findViewById<AppCompatTextView>(R.id.chat_send).setOnClickListener {
            val input = findViewById<AppCompatEditText>(R.id.chat_input).editableText.toString()
            // Empty input is ignored; the field is cleared before the send call.
            if (input.isNotEmpty()) {
                findViewById<AppCompatEditText>(R.id.chat_input).editableText.clear()
                IMInvestUtil.sendMessage(input, toId)
            }
        }
        findViewById<AppCompatTextView>(R.id.chat_detail_transfer).text = "备注"
        findViewById<AppCompatTextView>(R.id.chat_detail_transfer).setOnClickListener {
            val dialog = InvestRenameDialog()
            dialog.setData(toId)
            dialog.show(supportFragmentManager, "ImRenameDialog")
        }
        // Runs after toId is set, so a load without a cursor still targets the right session.
        if (msgId !is String) {
            getMessageList()
        }
        getRenameInfo()
        EventBus.default.register(subscribeNewMessage)
        EventBus.default.register(subscribeSendMessage)
        EventBus.default.register(subscribeRename)
        // The session is marked read both on open and in onDestroy.
        IMInvestUtil.readMessage(toId)
    }

    override fun onResume() {
        super.onResume()
        rootView!!.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    override fun onPause() {
        super.onPause()
        rootView!!.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }

    override fun onDestroy() {
        // Called before super.onDestroy, while toId is still set.
        IMInvestUtil.readMessage(toId)
        super.onDestroy()
        EventBus.default.unregister(subscribeNewMessage)
        EventBus.default.unregister(subscribeSendMessage)
        EventBus.default.unregister(subscribeRename)
    }

    /**
     * Always requests page 1 with a size of 20; the next page is chosen by moving startRowId, not
     * by changing pageNum.
     */
    private fun getMessageList() {
        val parameters = mutableMapOf<String, String>()
        parameters["pageNum"] = "1"
        parameters["pageSize"] = "20"
        parameters["sessionId"] = toId
        parameters["startRowId"] = lastMessageId
        SlothString.request(RestConstants.IM_INVEST_MESSAGE_LIST)
                .jsonObject(parameters)
                .onSuccess(RespInvestMessageList::class.java) { resp ->
                    if (resp.status != "200") {
                        ToastUtil.showShort(resp.message)
                        return@onSuccess
                    }
                    // For null data or an empty list nothing changes, but onCompleted still stops
                    // the refresh indicator.
                    val messageList = resp.data?.messageList
                    if (messageList.isNullOrEmpty()) {
                        return@onSuccess
                    }
                    // Drops the row at the cursor so it is not added twice. For example, cursor
                    // "m5" and page [m5, m6, m7] leave [m6, m7].
                    messageList.removeAll {
                        it.messageId == lastMessageId
                    }
                    if (messageList.isEmpty()) return@onSuccess
                    if (lastMessageId == messageList.last().messageId) {
                        return@onSuccess
                    }
                    // Moves the cursor to the page's last message; in the example above it becomes
                    // "m7".
                    lastMessageId = messageList.last().messageId
                    adapter.addMessage(messageList)
                    if (isFirst) {
                        findViewById<RecyclerView>(R.id.chat_rv).smoothScrollToPosition(adapter.getSize())
                        isFirst = false
                    }
                }.onFailed { _, msg ->
                    ToastUtil.showShort(msg)
                }.onCompleted {
                    // Stops the refresh spinner one second after the request ends, whether it
                    // succeeded or failed.
                    findViewById<MySwipeRefreshLayout>(R.id.chat_refresh).postDelayed({
                        findViewById<MySwipeRefreshLayout>(R.id.chat_refresh).isRefreshing = false
                    }, 1000)
                }
                .post()
    }

    /**
     * Returns silently if no user is saved or the user has no info. This endpoint signals success
     * with resultCode "0", while the message list uses status "200".
     */
    private fun getRenameInfo() {
        val userDto = SavedUser.get() ?: return
        val info = userDto.info ?: return
        SlothString.request(RestConstants.IM_INVEST_SESSION_GET_REMARK)
                .param("session_id", toId)
                .param("user_id", info.userId)
                .param("user_source", "ADVISER")
                .onSuccess(RespInvestGetRemark::class.java) { dto ->
                    if (dto.resultCode != "0") {
                        ToastUtil.showShort(dto.message)
                        return@onSuccess
                    }
                    if (dto.remark.isNullOrEmpty()) {
                        findViewById<AppCompatTextView>(R.id.tv_rename).visibility = View.GONE
                    } else {
                        findViewById<AppCompatTextView>(R.id.tv_rename).text = dto.remark
                        findViewById<AppCompatTextView>(R.id.tv_rename).visibility = View.VISIBLE
                    }
                }
                .onFailed { _, msg ->
                    ToastUtil.showShort(msg)
                }
                .get()
    }
}
