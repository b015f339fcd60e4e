/*
 * Shows a list of chat orders that is filled from event-bus messages. onCreate wires the back
 * button, the optional title and the RecyclerView, registers four subscriptions and then calls
 * IMUtil.getSnatchedOrder. Unsnatched and snatched order lists are merged into the shared adapter,
 * a successful transfer removes that user's snatched row, and a snatch result opens the chat
 * detail screen. After changes, the empty-state view follows the adapter's item count. onDestroy
 * unregisters the same four subscriptions that onCreate registered.
 */
package com.cylelor.dafang.homepages.message.chatgroup

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.homepages.message.chatgroup.adapter.AdapterChatGroup
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.SystemUtil
import com.cylelor.dafang.utils.analysis.AnalyzeScene
import com.cylelor.dafang.utils.im.IMUtil
import com.cylelor.dafang.utils.im.SnatchEvent
import com.cylelor.dafang.utils.im.SnatchedEvent
import com.cylelor.dafang.utils.im.TransferOrderEvent
import com.cylelor.dafang.utils.im.UnSnatchedEvent
import com.calnonex.koala.eventhub.EventBus
import com.calnonex.koala.eventhub.Subscription
import com.calnonex.slothrestme.SlothGson

@Route(path = RouterUtil.ROUTER_ACTIVITY_CHAT_GROUP)
@AnalyzeScene("/modules/chat/group")
class ChatGroupActivity : BaseActivity() {

    /**
     * One adapter instance is shared by every subscription, so all row changes pass through it.
     */
    val adapter = AdapterChatGroup()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_group)
        findViewById<FrameLayout>(R.id.chat_group_back).setOnClickListener {
            finish()
        }
        // The title extra is optional; when it is absent or not a String, the layout's own title
        // text stays.
        val title = getExtraByKey("title")
        if (title != null && title is String) {
            findViewById<AppCompatTextView>(R.id.chat_group_title).text = title
        }
        findViewById<RecyclerView>(R.id.chat_group_rv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.chat_group_rv).adapter = adapter
        // The subscriptions are registered before the request below, so a reply that arrives as an
        // event already has a handler.
        EventBus.default.register(subscribeUnSnatched)
        EventBus.default.register(subscribeSnatched)
        EventBus.default.register(subscribeSnatchEvent)
        EventBus.default.register(subscribeTransferOrder)
        IMUtil.getSnatchedOrder()

    }

    /**
     * These subscription fields are set up when the activity object is built, before onCreate
     * runs, so they already exist when they are registered.
     */
    private val subscribeUnSnatched = object : Subscription<UnSnatchedEvent>() {
        override fun handleMessage(message: UnSnatchedEvent) {
            adapter.addUnSnatched(message.orderInfo.list)
            // This only hides the error and empty views; an empty list leaves the empty-state view
            // as it was.
            if (adapter.itemCount > 0) {
                showError(false, R.id.chat_group_error)
                showNoData(false, R.id.chat_group_error)
            }

        }

    }

    private val subscribeTransferOrder = object : Subscription<TransferOrderEvent>() {
        override fun handleMessage(message: TransferOrderEvent) {
            // Only a non-null result without an error removes the row; otherwise the list is left
            // unchanged.
            if ( null != message.result ) {

                if( !message.result.error() ) {
                    adapter.removeSnatched(message.userId)
                    if( adapter.itemCount == 0 ) showNoData(true, R.id.chat_group_error, "暂无聊天信息", "")
                }
            }
        }
    }


    private val subscribeSnatched = object : Subscription<SnatchedEvent>() {
        override fun handleMessage(message: SnatchedEvent) {
            // A null orderInfo skips the merge, but the empty state is still recomputed from the
            // current item count.
            if (message.orderInfo != null) {
                adapter.diffSnatched(message.orderInfo!!.list)
            }
            if (adapter.itemCount > 0) {
                showError(false, R.id.chat_group_error)
                showNoData(false, R.id.chat_group_error)
            } else {
                showNoData(true, R.id.chat_group_error, "暂无聊天信息", "")
            }

        }

    }

    /**
     * Loading is hidden in every case, even when orderInfo is null and no navigation happens.
     */
    private val subscribeSnatchEvent = object : Subscription<SnatchEvent>() {
        override fun handleMessage(message: SnatchEvent) {
            if (message.orderInfo != null) {
                if (message.orderInfo!!.message != null) {
                    SystemUtil.showToast(message.orderInfo!!.message!!)
                }
                // The title and id go to the detail screen as JSON, with the same keys the adapter
                // uses when a snatched row is clicked.
                val param = hashMapOf<String, Any>().apply {
                    this["title"] = message.title
                    this["id"] = message.id
                }
                RouterUtil.go(RestConstants.nativeModuleURL("/modules/chat/detail"), this@ChatGroupActivity, SlothGson.toJson(param))
            }
            showLoading(false)
        }

    }


    override fun onDestroy() {
        super.onDestroy()
        // Each subscription registered in onCreate is removed here, so no event reaches this
        // activity's adapter after it is destroyed.
        EventBus.default.unregister(subscribeUnSnatched)
        EventBus.default.unregister(subscribeSnatched)
        EventBus.default.unregister(subscribeSnatchEvent)
        EventBus.default.unregister(subscribeTransferOrder)
    }

}
