/*
 * Shows a one-to-one chat screen. On create it reads a title and a peer id from the launch extras,
 * asks IMUtil for the newest messages and shows them in a RecyclerView through AdapterChat.
 * Replies from IMUtil arrive later as EventBus events; four subscriptions are registered in
 * onCreate and unregistered in onDestroy. Pull-to-refresh loads older history, using lastMessageId
 * as the cursor that the history handler keeps up to date. A global layout listener, active only
 * between onResume and onPause, scrolls to the end when the visible frame shrinks enough to
 * suggest the soft keyboard is open.
 */
package com.cylelor.dafang.homepages.message

import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.extensions.dp2px
import com.cylelor.dafang.utils.SystemUtil
import com.cylelor.dafang.utils.analysis.AnalyzeScene
import com.cylelor.dafang.utils.im.ChatDetailEvent
import com.cylelor.dafang.utils.im.IMUtil
import com.cylelor.dafang.utils.im.NewPollMessageEvent
import com.cylelor.dafang.utils.im.SendMessageRespEvent
import com.cylelor.dafang.utils.im.TransferOrderEvent
import com.cylelor.dafang.widget.ImTransferDialog
import com.cylelor.dafang.widget.MySwipeRefreshLayout
import com.calnonex.koala.eventhub.EventBus
import com.calnonex.koala.eventhub.Subscription

@Route(path= "/modules/chat/detail")
@AnalyzeScene("/modules/chat/detail")
class ChatActivity: BaseActivity() {

    private val adapter = AdapterChat()
    /**
     * Stays null until the first non-empty history batch arrives, then holds the id of the last
     * message in the latest batch; it is the cursor for refresh and also picks the scroll
     * behaviour below.
     */
    private var lastMessageId: String? = null
    /**
     * Set from the "id" extra; if that extra is missing it stays empty, and the empty value is
     * still used for filtering, refresh, sending and transfer.
     */
    private var toId: String = ""

    private val subscribeMessage = object: Subscription<ChatDetailEvent>() {
        override fun handleMessage(event: ChatDetailEvent) {
            if (event.messages.isNotEmpty()) {
                adapter.addMessage(event.messages)
                // The first batch (cursor still null) jumps to the bottom, while later refresh
                // batches only nudge the list up by 50dp. The 150 ms delay gives the adapter time
                // to lay out the new rows before scrolling.
                if (lastMessageId == null) {
                    findViewById<RecyclerView>(R.id.chat_rv).postDelayed({
                        findViewById<RecyclerView>(R.id.chat_rv).smoothScrollToPosition(adapter.itemCount)
                    },150)
                } else {
                    findViewById<RecyclerView>(R.id.chat_rv).postDelayed({
                        findViewById<RecyclerView>(R.id.chat_rv).smoothScrollBy(0, -this@ChatActivity.dp2px(50f))
                    },150)
                }
                lastMessageId = event.messages.last().id
            }
            // The spinner is stopped even for an empty batch, so pulling after the history runs
            // out still ends the gesture.
            findViewById<MySwipeRefreshLayout>(R.id.chat_refresh).setRefreshing (false)
        }
    }
    private val subscribeNewMessage = object: Subscription<NewPollMessageEvent>() {
        override fun handleMessage(event: NewPollMessageEvent) {
            // Polled messages are kept only when fromId equals this chat's toId, so messages from
            // other peers are not shown here.
            adapter.addNewMessage(event.list.filter { toId == it.fromId })
            findViewById<RecyclerView>(R.id.chat_rv).postDelayed({
                findViewById<RecyclerView>(R.id.chat_rv).smoothScrollToPosition(adapter.itemCount)
            },150)
        }
    }

    private val subscribeTransferOrder = object: Subscription<TransferOrderEvent>() {
        override fun handleMessage(event: TransferOrderEvent) {
            // A null result or message gives the generic failure toast. Otherwise the server
            // message is shown, and the screen closes only when error() returns false.
            event.result?.message?.let {
                SystemUtil.showToast(it)
                if (!event.result?.error()!!) {
                    finish()
                }
            }?: SystemUtil.showToast("转组失败!")
        }
    }

    private val subscribeSendMessage = object: Subscription<SendMessageRespEvent>() {
        override fun handleMessage(event: SendMessageRespEvent) {

        }
    }

    private var rootView: View? = null
    private var statusBarHeight = 0
    private var navigationBarHeight = 0

    private val layoutListener: ViewTreeObserver.OnGlobalLayoutListener = object: ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val r = Rect()
            rootView!!.getWindowVisibleDisplayFrame(r)
            val screenHeight = rootView!!.rootView.height
            // The first layout pass stores the status bar height (frame top) and the navigation
            // bar height (gap below the frame bottom), taking that pass to be one with the
            // keyboard hidden.
            if (statusBarHeight == 0) {
                statusBarHeight = r.top
                navigationBarHeight = screenHeight - r.bottom
            }
            // Example: screen 2000, frame 60..1900 gives a difference of 160, which is not above
            // 60+100, so nothing happens. With a keyboard the frame is 60..1100, the difference is
            // 960 and the list scrolls.
            val heightDifference = screenHeight - r.height()
            if (heightDifference > statusBarHeight + navigationBarHeight) { // the soft keyboard is probably shown
                findViewById<RecyclerView>(R.id.chat_rv).postDelayed({
                    findViewById<RecyclerView>(R.id.chat_rv).smoothScrollToPosition(adapter.itemCount)
                },50)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_detail)
        // The first child of the content frame is the inflated layout root; onResume and onPause
        // dereference it, so it must be set here.
        rootView = findViewById<ViewGroup>(android.R.id.content).getChildAt(0)


        findViewById<FrameLayout>(R.id.chat_detail_back).setOnClickListener {
            finish()
        }

        (getExtraByKey("title"))?.let {
            if (it is String) {
                findViewById<AppCompatTextView>(R.id.chat_detail_title).text = it
            }
        }

        findViewById<RecyclerView>(R.id.chat_rv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.chat_rv).adapter = adapter
        EventBus.getDefault().register(subscribeMessage)
        EventBus.getDefault().register(subscribeNewMessage)
        EventBus.getDefault().register(subscribeSendMessage)
        EventBus.getDefault().register(subscribeTransferOrder)

        (getExtraByKey("id"))?.let { it ->
            if (it is String) {
                toId = it
                // A null cursor asks for the newest page.
                IMUtil.getMessage(toId, null)
            }
        }

        findViewById<MySwipeRefreshLayout>(R.id.chat_refresh).setOnRefreshListener {
            IMUtil.getMessage(toId, lastMessageId)
        }

        findViewById<AppCompatTextView>(R.id.chat_send).setOnClickListener {
            val content = findViewById<AppCompatEditText>(R.id.chat_input).editableText.toString()
            if (content.isNotEmpty()) {
                findViewById<AppCompatEditText>(R.id.chat_input).editableText.clear()
                IMUtil.sendMessage(content, toId)
                // The text is added to the list locally right away, without waiting for a send
                // response event.
                adapter.addComment(content)
                findViewById<RecyclerView>(R.id.chat_rv).postDelayed({
                    findViewById<RecyclerView>(R.id.chat_rv).smoothScrollToPosition(adapter.itemCount)
                },150)
            }
        }

        findViewById<AppCompatTextView>(R.id.chat_detail_transfer).setOnClickListener {
            val dialog = ImTransferDialog()
            dialog.isCancelable = true
            dialog.setClickBlock {
                IMUtil.transferOrder(toId, id)
            }
            dialog.show(supportFragmentManager, "ImTransferDialog")
        }

    }

    override fun onResume() {
        super.onResume()
        // Adding the listener here and removing it in onPause keeps it from running while the
        // screen is not visible.
        rootView!!.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    override fun onPause() {
        super.onPause()
        rootView!!.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Each subscription registered in onCreate is removed here, so events stop reaching this
        // activity after it is destroyed.
        EventBus.getDefault().unregister(subscribeMessage)
        EventBus.getDefault().unregister(subscribeNewMessage)
        EventBus.getDefault().unregister(subscribeSendMessage)
        EventBus.getDefault().unregister(subscribeTransferOrder)
    }
}
