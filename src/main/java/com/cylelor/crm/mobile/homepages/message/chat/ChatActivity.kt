/*
 * Shows one chat conversation. It reads the partner id and title from the launch extras, requests
 * history through IMUtil, and sends typed text while adding it to AdapterChat at once. Replies
 * come back asynchronously on the default EventBus. The subscriptions registered in onCreate and
 * removed in onDestroy write into the adapter, lastMessageId and the swipe-refresh state, which
 * this activity exposes as internal fields. ChatLayoutListener shares rootView and the bar-height
 * fields, and it is attached only between onResume and onPause. A popup menu offers a group
 * transfer, which closes the screen on success, or a report notice.
 */
package com.cylelor.crm.mobile.homepages.message.chat

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.baseutils.BaseActivity
import com.cylelor.crm.mobile.homepages.message.chat.adapter.AdapterChat
import com.cylelor.crm.mobile.utils.SystemUtil
import com.cylelor.crm.mobile.utils.analysis.AnalyzeScene
import com.cylelor.crm.mobile.utils.im.IMUtil
import com.cylelor.crm.mobile.utils.im.TransferOrderEvent
import com.cylelor.crm.mobile.widget.ImTransferDialog
import com.cylelor.crm.mobile.widget.MySwipeRefreshLayout
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.calnonex.koala.eventhub.EventBus
import com.calnonex.koala.eventhub.Subscription

@AnalyzeScene("/modules/chat/detail")
class ChatActivity : BaseActivity() {
    internal val adapter = AdapterChat()
    private val subscribeMessage = ChatSubscribeMessage(this)
    private val subscribeNewMessage = ChatSubscribeNewMessage(this)

    /**
     * Handles the transfer outcome. A present result message is toasted, and the screen closes
     * only when the result reports no error. A missing result or message shows a fixed failure
     * toast and keeps the screen open.
     */
    private val subscribeTransferOrder = object : Subscription<TransferOrderEvent>() {
        override fun handleMessage(event: TransferOrderEvent) {
            val message = event.result?.message
            if (message != null) {
                SystemUtil.showToast(message)
                if (!event.result!!.error()) finish()
            } else {
                SystemUtil.showToast("转组失败!")
            }
        }
    }

    private val subscribeSendMessage = ChatSubscribeSendMessage()


    /**
     * Conversation partner id. It stays empty when the "id" extra is missing or not a String, and
     * ChatSubscribeNewMessage compares each incoming fromId against it.
     */
    internal var toId = ""
    /**
     * Paging cursor: null until the first history batch arrives, then the id of the last message
     * in the most recent batch, as set by ChatSubscribeMessage.
     */
    internal var lastMessageId: String? = null

    private val layoutListener = ChatLayoutListener(this)
    internal var rootView: View? = null
    /**
     * Zero means not yet measured; ChatLayoutListener fills both bar heights on its first pass
     * that finds statusBarHeight at zero.
     */
    internal var statusBarHeight = 0
    internal var navigationBarHeight = 0
    internal var mPopWindow: PopupWindow? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_detail)
        // First child of the content frame, which is the root of the inflated layout. onResume and
        // ChatLayoutListener dereference it with !!, so it must be set here before either runs.
        rootView = (findViewById<View>(android.R.id.content) as ViewGroup).getChildAt(0)

        findViewById<FrameLayout>(R.id.chat_detail_back).setOnClickListener {
            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        val title = getExtraByKey("title")
        if (title != null && title is String) {
            val detailTitle =
                findViewById<AppCompatTextView>(R.id.chat_detail_title)
            detailTitle.text = title as String
        }
        findViewById<RecyclerView>(R.id.chat_rv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.chat_rv).adapter = adapter
        // All four subscriptions are registered before the first getMessage call, so the first
        // history reply has a handler waiting.
        EventBus.default.register(subscribeMessage)
        EventBus.default.register(subscribeNewMessage)
        EventBus.default.register(subscribeSendMessage)
        EventBus.default.register(subscribeTransferOrder)
        val id = getExtraByKey("id")
        if (id != null && id is String) {
            toId = id as String
            // A null cursor requests the initial page; ChatSubscribeMessage treats a still-null
            // lastMessageId as that first load.
            IMUtil.getMessage(toId, null)
        }
        findViewById<MySwipeRefreshLayout>(R.id.chat_refresh).setOnRefreshListener {
            // Pull to refresh passes the current cursor to fetch the page after the last one
            // received.
            IMUtil.getMessage(toId, lastMessageId)
        }
        findViewById<AppCompatTextView>(R.id.chat_send).setOnClickListener{
            val input = findViewById<AppCompatEditText>(R.id.chat_input)
            val content = input.editableText.toString()
            // Empty input sends nothing, but the click is still tracked below.
            if (content.isNotEmpty()) {
                val input = findViewById<AppCompatEditText>(R.id.chat_input)
                input.editableText.clear()
                IMUtil.sendMessage(content, toId)
                // The message is shown locally right away, without waiting for a send response.
                adapter.addComment(content)
                // The 150 ms delay lets the list lay out the new item before scrolling to the end.
                findViewById<RecyclerView>(R.id.chat_rv).postDelayed({
                    findViewById<RecyclerView>(R.id.chat_rv).smoothScrollToPosition(adapter.itemCount)
                }, 150)
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        findViewById<AppCompatTextView>(R.id.chat_detail_transfer).setOnClickListener{
            val rootView = LayoutInflater.from(this).inflate(R.layout.layout_chat_pop,null)//滑动弹窗布局的布局文件
            // Focusable popup sized to its content. It is recreated on every click, so mPopWindow
            // always refers to the latest one.
            mPopWindow = PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            rootView.findViewById<AppCompatTextView>(R.id.tv_origin)?.let {
                it.text = "转组"
            }
            rootView.findViewById<View>(R.id.tv_origin)?.setOnClickListener {
                mPopWindow?.dismiss();
                val dialog = ImTransferDialog()
                dialog.isCancelable = true
                // The transfer starts only when the dialog's click block runs, and its outcome
                // arrives through subscribeTransferOrder.
                dialog.setClickBlock {
                    IMUtil.transferOrder(toId, id)
                }
                dialog.show(supportFragmentManager, "ImTransferDialog")
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
            rootView.findViewById<View>(R.id.tv_tousu)?.setOnClickListener {
                mPopWindow?.dismiss();
                showMessage("内容举报","若您在与客户交流过程中，发现聊天\n内容存在违法、违规信息，请及时拨\n打90000向公司举报。")
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
            // Anchored below the transfer button.
            mPopWindow?.showAsDropDown(findViewById<AppCompatTextView>(R.id.chat_detail_transfer), Gravity.BOTTOM, 0, 0)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // Layout listening is limited to the visible period. onPause removes the same instance,
        // which keeps additions and removals paired.
        rootView!!.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    override fun onPause() {
        super.onPause()
        rootView!!.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters every subscription added in onCreate, so the bus stops delivering to a
        // destroyed activity.
        EventBus.default.unregister(subscribeMessage)
        EventBus.default.unregister(subscribeNewMessage)
        EventBus.default.unregister(subscribeSendMessage)
        EventBus.default.unregister(subscribeTransferOrder)
    }
}
