/*
 * Shows a one-to-one chat: it loads the history in pages, adds polled messages and messages sent
 * from here, and opens a transfer dialog. onCreate binds the views, registers four event bus
 * subscriptions and requests the first page with a null cursor. Each pull-to-refresh then requests
 * the page before lastMessageId. The subscriptions are removed in onDestroy, while the keyboard
 * layout listener is active only between onResume and onPause. Every append schedules a scroll
 * with postDelayed, so the scroll runs after the adapter has laid out its new rows.
 */
package com.cylelor.dafang.homepages.message.chat

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.extensions.dp2px
import com.cylelor.dafang.homepages.message.chat.adapter.AdapterChat
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.SystemUtil
import com.cylelor.dafang.utils.analysis.AnalyzeScene
import com.cylelor.dafang.utils.im.ChatDetailEvent
import com.cylelor.dafang.utils.im.IMUtil
import com.cylelor.dafang.utils.im.NewPollMessageEvent
import com.cylelor.dafang.utils.im.SendMessageRespEvent
import com.cylelor.dafang.utils.im.TransferOrderEvent
import com.cylelor.dafang.widget.ImTransferDialog
import com.calnonex.koala.eventhub.EventBus
import com.calnonex.koala.eventhub.Subscription
import kotlinx.android.synthetic.main.activity_chat_detail.*

@Route(path = RouterUtil.ROUTER_ACTIVITY_CHAT_DETAIL)
@AnalyzeScene("/modules/chat/detail")
class ChatActivity : BaseActivity() {

    private val adapter: AdapterChat = AdapterChat()

    // Set from the "id" extra and used to filter polled messages and as the target of sends and
    // transfers; it stays empty if the extra is missing or is not a String.
    private var toId: String = ""

    // Null until the first non-empty page arrives, which is how the subscription tells the first
    // load from a refresh; afterwards it is the cursor passed to IMUtil.getMessage.
    private var lastMessageId: String? = null

    // Both bar heights are measured once, on the first layout pass while this is still zero, and
    // are then treated as the window's fixed overhead.
    private var statusBarHeight = 0

    private var navigationBarHeight = 0

    private var rootView: View? = null

    private val subscribeMessage: Subscription<ChatDetailEvent> = object :
        Subscription<ChatDetailEvent>() {
        override fun handleMessage(event: ChatDetailEvent) {
            if (event.messages.isNotEmpty()) {
                adapter.addMessage(event.messages)
                // The first page scrolls to the end of the list; later refresh pages only nudge
                // the view up by 50 dp.
                if (lastMessageId == null) {
                    chat_rv.postDelayed(object : Runnable {
                        override fun run() {
                            chat_rv.smoothScrollToPosition(adapter.itemCount)
                        }
                    }, 150)
                } else {
                    chat_rv.postDelayed(object : Runnable {
                        override fun run() {
                            chat_rv.smoothScrollBy(0, -this@ChatActivity.dp2px(50f))
                        }
                    }, 150)
                }
                // The cursor is taken from the last element of the batch as it was delivered.
                lastMessageId = event.messages.last().id
            }
            // Cleared even when the page is empty, so an empty result still ends the refresh
            // spinner.
            chat_refresh.isRefreshing = false
        }
    }

    private val subscribeNewMessage: Subscription<NewPollMessageEvent> =
        object : Subscription<NewPollMessageEvent>() {
            override fun handleMessage(event: NewPollMessageEvent) {
                // Messages whose fromId differs from toId are dropped, so polls from other
                // contacts do not appear in this chat.
                adapter.addNewMessage(event.list.filter { toId == it.fromId })
                chat_rv.postDelayed(object : Runnable {
                    override fun run() {
                        chat_rv.smoothScrollToPosition(adapter.itemCount)
                    }
                }, 150)
            }
        }

    private val subscribeTransferOrder: Subscription<TransferOrderEvent> = object : Subscription<TransferOrderEvent>() {
        override fun handleMessage(event: TransferOrderEvent) {
            // With no result or no message, a generic failure toast is shown; otherwise the server
            // message is shown and the screen closes only when error() is false.
            event.result?.message?.let {
                SystemUtil.showToast(it)
                if (!event.result.error()) {
                    finish()
                }
            } ?: SystemUtil.showToast("转组失败!")
        }
    }

    private val subscribeSendMessage: Subscription<SendMessageRespEvent> =
        object : Subscription<SendMessageRespEvent>() {
            override fun handleMessage(event: SendMessageRespEvent) {

            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_detail)
        // The layout listener dereferences this with !!, so it must be assigned before onResume
        // runs.
        rootView = findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        chat_detail_back.setOnClickListener {
            finish()
        }
        getExtraByKey("title")?.let {
            if (it is String) {
                chat_detail_title.text = it
            }
        }
        chat_rv.layoutManager = LinearLayoutManager(this)
        chat_rv.adapter = adapter
        EventBus.default.register(subscribeMessage)
        EventBus.default.register(subscribeNewMessage)
        EventBus.default.register(subscribeSendMessage)
        EventBus.default.register(subscribeTransferOrder)
        getExtraByKey("id")?.let {
            if (it is String) {
                toId = it
                IMUtil.getMessage(toId, null)
            }
        }

        chat_refresh.setOnRefreshListener { IMUtil.getMessage(toId, lastMessageId) }

        chat_send.setOnClickListener {
            val content = chat_input.editableText.toString()
            if (content.isNotEmpty()) {
                // The text is cleared and shown locally through addComment right away, without
                // waiting for SendMessageRespEvent.
                chat_input.editableText.clear()
                IMUtil.sendMessage(content, toId)
                adapter.addComment(content)
                chat_rv.postDelayed(object : Runnable {
                    override fun run() {
                        chat_rv.smoothScrollToPosition(adapter.itemCount)
                    }
                }, 150)
            }
        }

        chat_detail_transfer.setOnClickListener {
            val cases = ImTransferDialog()
            cases.isCancelable = true
            cases.setClickBlock {
                IMUtil.transferOrder(toId, this.id)
            }
            cases.show(supportFragmentManager, "ImTransferDialog")
        }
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
        super.onDestroy()
        EventBus.default.unregister(subscribeMessage)
        EventBus.default.unregister(subscribeNewMessage)
        EventBus.default.unregister(subscribeSendMessage)
        EventBus.default.unregister(subscribeTransferOrder)
    }

    // Scrolls to the latest message when the soft keyboard takes up part of the window
    private val layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            val rectangle = Rect()
            rootView!!.getWindowVisibleDisplayFrame(rectangle)
            val screenHeight: Int = rootView!!.rootView.height
            // Example: screen 2000, frame top 80, bottom 1880, so status 80 and navigation 120.
            // With the keyboard open and bottom 1100, the height is 1020 and keyboardHeight is
            // 980. Since 980 > 200, it scrolls. With the keyboard closed, 200 is not greater than
            // 200. This relies on the keyboard being closed on the first pass.
            if (statusBarHeight == 0) {
                statusBarHeight = rectangle.top
                navigationBarHeight = screenHeight - rectangle.bottom
            }
            val keyboardHeight: Int = screenHeight - rectangle.height()
            if (keyboardHeight > statusBarHeight + navigationBarHeight) {
                chat_rv.postDelayed(object : Runnable {
                    override fun run() {
                        chat_rv.smoothScrollToPosition(adapter.itemCount)
                    }
                }, 50)
            }
        }
    }
}
