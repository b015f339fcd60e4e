/*
 * Shows one chat session, identified by the "id" extra held in toId, with the message list, a send
 * box, a remark label and a popup menu for editing the remark or reporting content. History is
 * loaded in pages through getMessageList, which uses lastMessageId as the starting row and moves
 * it forward after each page. Three event-bus subscriptions, registered in onCreate and
 * unregistered in onDestroy, add sent and polled messages and update the remark label while the
 * screen is alive. A global layout listener, attached only between onResume and onPause, scrolls
 * to the newest message when the keyboard shrinks the visible window.
 */
package com.cylelor.crm.mobile.biz.message

import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.baseutils.BaseActivity
import com.cylelor.crm.mobile.biz.message.adapter.AdapterInvestChat
import com.cylelor.crm.mobile.biz.message.dialog.InvestRenameDialog
import com.cylelor.crm.mobile.biz.message.investim.IMInvestUtil
import com.cylelor.crm.mobile.biz.message.investim.InvestNewPollMessageEvent
import com.cylelor.crm.mobile.biz.message.investim.InvestSendMessageEvent
import com.cylelor.crm.mobile.biz.message.investim.InvestSessionRenameEvent
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.networks.responses.RespInvestGetRemark
import com.cylelor.crm.mobile.networks.responses.RespInvestMessageList
import com.cylelor.crm.mobile.persistent.SavedUser
import com.cylelor.crm.mobile.utils.StringUtil
import com.cylelor.crm.mobile.utils.ToastUtil
import com.cylelor.crm.mobile.utils.analysis.AnalyzeScene
import com.cylelor.crm.mobile.widget.MySwipeRefreshLayout
import com.calnonex.koala.eventhub.EventBus
import com.calnonex.koala.eventhub.Subscription
import com.calnonex.slothrestme.SlothString

@AnalyzeScene("/modules/message/interestChat")
class InvestChatDetailActivity : BaseActivity() {
    val adapter = AdapterInvestChat()
    /**
     * Starting row for the next page request; first taken from the "msgId" extra, then set from
     * each page that adds messages.
     */
    var lastMessageId = ""
    /**
     * Session id; used by loading, sending, marking as read, the remark lookup and the filter for
     * polled messages.
     */
    var toId = ""
    var mPopWindow: PopupWindow? = null
    /**
     * Makes getMessageList scroll to the end only after the first page that actually adds
     * messages.
     */
    private var isFirst = true
    private var rootView: View? = null
    /**
     * Zero means not yet measured; the layout listener fills this and navigationBarHeight on its
     * first pass.
     */
    private var statusBarHeight = 0
    private var navigationBarHeight = 0

    private val subscribeSendMessage = object : Subscription<InvestSendMessageEvent>() {
        override fun handleMessage(event: InvestSendMessageEvent) {
            // Events with null data are ignored; the scroll is delayed by 150 ms so it is not run
            // straight from the event handler.
            event.data?.let {
                adapter.addComment(it)
                findViewById<RecyclerView>(R.id.chat_rv).run {
                    postDelayed({
                        findViewById<RecyclerView>(R.id.chat_rv).smoothScrollToPosition(adapter.itemCount)
                    }, 150)
                }
            }
        }
    }

    private val subscribeRename = object : Subscription<InvestSessionRenameEvent>() {
        override fun handleMessage(event: InvestSessionRenameEvent) {
            // A null or empty remark hides the label instead of showing blank text, as
            // getRenameInfo does.
            if (event.remark.isNullOrEmpty()) {
                findViewById<AppCompatTextView>(R.id.tv_rename).visibility = View.GONE
            } else {
                findViewById<AppCompatTextView>(R.id.tv_rename).text = StringUtil.getString(event.remark)
                findViewById<AppCompatTextView>(R.id.tv_rename).visibility = View.VISIBLE
            }
        }
    }

    private val subscribeNewMessage = object : Subscription<InvestNewPollMessageEvent>() {
        override fun handleMessage(event: InvestNewPollMessageEvent) {
            // Polled events can carry messages for other sessions, so only those whose sessionId
            // equals toId are kept, then their order is reversed before they reach the adapter.
            val list = event.list.filter {
                toId == it.sessionId
            }
            adapter.addNewMessage(list.reversed())
            findViewById<RecyclerView>(R.id.chat_rv).run {
                postDelayed({
                    findViewById<RecyclerView>(R.id.chat_rv).smoothScrollToPosition(adapter.itemCount)
                }, 150)
            }
        }
    }

    // Scrolls to the latest message when the soft keyboard takes up part of the window
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val r = Rect()
        rootView!!.getWindowVisibleDisplayFrame(r)
        val screenHeight = rootView!!.rootView.height
        // The first pass is taken to have no keyboard, so the space above and below the visible
        // frame counts as system bars. Example: screen 2400, frame top 80 and bottom 2280 give 80
        // and 120.
        if (statusBarHeight == 0) {
            statusBarHeight = r.top
            navigationBarHeight = screenHeight - r.bottom
        }
        // With those bars, a hidden keyboard gives 2400 - 2200 = 200, which is not above 200, so
        // nothing happens; a visible frame of 1400 gives 1000 and triggers the scroll.
        val keyboardHeight = screenHeight - r.height()
        if (keyboardHeight > statusBarHeight + navigationBarHeight) {
            findViewById<RecyclerView>(R.id.chat_rv).run {
                postDelayed({
                    findViewById<RecyclerView>(R.id.chat_rv).smoothScrollToPosition(adapter.itemCount)
                }, 50)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invest_chat_detail)
        // The first child of the content frame is the inflated layout; onResume and onPause depend
        // on it being set here.
        rootView = (findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0)
        findViewById<FrameLayout>(R.id.chat_detail_back).setOnClickListener {
            finish()
        }
        getExtraByKey("title")?.let {
            if (it is String) {
                findViewById<AppCompatTextView>(R.id.chat_detail_title).text = it
            }
        }
        findViewById<RecyclerView>(R.id.chat_rv).run {
            layoutManager = LinearLayoutManager(this@InvestChatDetailActivity)
            adapter = this@InvestChatDetailActivity.adapter
        }
        // toId and lastMessageId must be read before getMessageList, getRenameInfo and readMessage
        // run at the end of onCreate, since each reads them.
        getExtraByKey("id")?.let {
            if (it is String) {
                toId = it
            }
        }
        getExtraByKey("msgId")?.let {
            if (it is String) {
                lastMessageId = it
            }
        }
        findViewById<MySwipeRefreshLayout>(R.id.chat_refresh).setOnRefreshListener {
            getMessageList()
        }
        findViewById<AppCompatTextView>(R.id.chat_send).setOnClickListener {
            val input = findViewById<AppCompatEditText>(R.id.chat_input).editableText.toString()
            // Empty input sends nothing; the field is cleared before the send call, and the sent
            // message is shown only when an InvestSendMessageEvent arrives.
            if (input.isNotEmpty()) {
                findViewById<AppCompatEditText>(R.id.chat_input).editableText.clear()
                IMInvestUtil.sendMessage(input, toId)
            }
        }
        findViewById<AppCompatTextView>(R.id.chat_detail_transfer).setOnClickListener {
            // Each tap inflates a new popup; the true flag makes it focusable, so touches outside
            // it dismiss it.
            val mView = LayoutInflater.from(this).inflate(R.layout.layout_chat_pop, null)
            mPopWindow = PopupWindow(mView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            mView.findViewById<AppCompatTextView>(R.id.tv_origin)?.text = "备注"
            mView.findViewById<View>(R.id.tv_origin)?.setOnClickListener {
                mPopWindow?.dismiss()
                val dialog = InvestRenameDialog()
                // The dialog gets the session id so the remark it edits belongs to this chat.
                dialog.setData(toId)
                dialog.show(supportFragmentManager, "ImRenameDialog")
            }
            mView.findViewById<View>(R.id.tv_tousu)?.setOnClickListener {
                mPopWindow?.dismiss()
                showMessage("内容举报", "若您在与客户交流过程中，发现聊天\n内容存在违法、违规信息，请及时拨\n打95000向公司举报。")
            }
            mPopWindow?.showAsDropDown(findViewById<AppCompatTextView>(R.id.chat_detail_transfer), 0, 0, Gravity.BOTTOM)
        }
        getMessageList()
        getRenameInfo()
        EventBus.default.register(subscribeNewMessage)
        EventBus.default.register(subscribeSendMessage)
        EventBus.default.register(subscribeRename)
        IMInvestUtil.readMessage(toId)
    }

    override fun onResume() {
        super.onResume()
        // Added on each resume and removed on each pause, so the listener is never registered
        // twice.
        rootView!!.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    override fun onPause() {
        super.onPause()
        rootView!!.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }

    override fun onDestroy() {
        // Marks the session read again on leaving, after onCreate did so on entry.
        IMInvestUtil.readMessage(toId)
        super.onDestroy()
        // After unregistering, bus events no longer reach the handlers, which look up views of
        // this activity.
        EventBus.default.unregister(subscribeNewMessage)
        EventBus.default.unregister(subscribeSendMessage)
        EventBus.default.unregister(subscribeRename)
    }

    /**
     * Loads one page of up to 20 messages starting at lastMessageId; the same call serves the
     * first load and each pull to refresh.
     */
    private fun getMessageList() {
        val params = mapOf(
                "pageNum" to "1",
                "pageSize" to "20",
                "sessionId" to toId,
                "startRowId" to lastMessageId
        )
        SlothString.request(RestConstants.IM_INVEST_MESSAGE_LIST).jsonObject(params).onSuccess(RespInvestMessageList::class.java) { _, body ->
            if (body.status == "200") {
                body.data?.messageList?.run {
                    if (this.isEmpty()) {
                        return@run
                    }
                    // Any message whose id equals the current anchor is dropped first. Example:
                    // with anchor "A" and a page [A, B, C], the list becomes [B, C]; a page
                    // holding only "A" becomes empty and adds nothing.
                    removeAll {
                        it.messageId ==lastMessageId
                    }
                    if (this.isEmpty()) {
                        return@run
                    }
                    // The anchor moves to the last remaining message, here "C", so the next
                    // request starts from there; a page whose last id already matches the anchor
                    // is not added.
                    if (lastMessageId != this.last().messageId) {
                        this.let {
                            lastMessageId = it.last().messageId
                            adapter.addMessage(it)
                            if (isFirst) {
                                // Scrolling happens only on the first page that adds messages, so
                                // later refreshes keep the current scroll position.
                                findViewById<RecyclerView>(R.id.chat_rv).smoothScrollToPosition(adapter.size)
                                isFirst = false
                            }
                        }
                    }
                }
            } else {
                ToastUtil.showShort(body.message)
            }
        }.onFailed { _, _, msg ->
            ToastUtil.showShort(msg)
        }.onCompleted {
            // Runs once the request has finished; the spinner is cleared 1 s later.
            findViewById<MySwipeRefreshLayout>(R.id.chat_refresh).postDelayed({
                findViewById<MySwipeRefreshLayout>(R.id.chat_refresh).isRefreshing = false
            }, 1000)
        }.post()
    }

    private fun getRenameInfo() {
        // Nothing is requested when no saved user info exists, so the label keeps its layout
        // state.
        val user = SavedUser.get()?.info
        user?.run {
            SlothString.request(RestConstants.IM_INVEST_SESSION_GET_REMARK)
                .param("session_id", toId)
                .param("user_id", user.userId)
                .param("user_source", "ADVISER")
                .onSuccess(RespInvestGetRemark::class.java) { _, body ->
                    if (body.resultCode == "0") {
                        // A resultCode of "0" is treated as success; any other code shows the
                        // server message as a toast.
                        if (body.remark.isNullOrEmpty()) {
                            findViewById<AppCompatTextView>(R.id.tv_rename).visibility = View.GONE
                        } else {
                            findViewById<AppCompatTextView>(R.id.tv_rename).text = body.remark
                            findViewById<AppCompatTextView>(R.id.tv_rename).visibility = View.VISIBLE
                        }
                    } else {
                        ToastUtil.showShort(body.message)
                    }
                }
                .onFailed { _, _, msg ->
                    ToastUtil.showShort(msg)
                }
                .get()
        }
    }
}
