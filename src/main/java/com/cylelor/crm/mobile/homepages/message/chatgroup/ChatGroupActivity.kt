/*
 * Shows a chat group list whose rows live in AdapterChatGroup and change only through events from
 * the default EventBus. onCreate sets up the back button, the optional title and the RecyclerView,
 * then registers four subscriptions before calling IMUtil.getSnatchedOrder(). onDestroy
 * unregisters the same four. The subscriptions feed order lists into the adapter, drop a row after
 * a successful transfer and open the chat detail screen after a snatch. They also toggle the error
 * and empty views on R.id.chat_group_error by the adapter's item count.
 */
package com.cylelor.crm.mobile.homepages.message.chatgroup

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.baseutils.BaseActivity
import com.cylelor.crm.mobile.homepages.message.chatgroup.adapter.AdapterChatGroup
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.utils.RouterUtil
import com.cylelor.crm.mobile.utils.SystemUtil
import com.cylelor.crm.mobile.utils.analysis.AnalyzeScene
import com.cylelor.crm.mobile.utils.im.IMUtil
import com.cylelor.crm.mobile.utils.im.SnatchEvent
import com.cylelor.crm.mobile.utils.im.SnatchedEvent
import com.cylelor.crm.mobile.utils.im.TransferOrderEvent
import com.cylelor.crm.mobile.utils.im.UnSnatchedEvent
import com.calnonex.koala.eventhub.EventBus
import com.calnonex.koala.eventhub.Subscription
import com.calnonex.slothrestme.SlothGson

@AnalyzeScene("/modules/chat/group")
class ChatGroupActivity : BaseActivity() {

    /**
     * One adapter serves the whole activity life; every subscription changes it and reads its
     * itemCount to pick the empty state.
     */
    val adapter = AdapterChatGroup()
    private val subscribeSnatchEvent = object : Subscription<SnatchEvent>() {
        override fun handleMessage(event: SnatchEvent) {
            // With no orderInfo there is no toast and no navigation, but the loading view below is
            // still hidden.
            event.orderInfo?.let { orderInfo ->
                orderInfo.message?.let {
                    SystemUtil.showToast(it)
                }
                // The detail screen gets the event's title and id as a JSON map, with the same
                // keys the adapter's snatched-row click sends.
                val data = hashMapOf<String, String?>(
                    "title" to event.title,
                    "id" to event.id)
                RouterUtil.go(RestConstants.nativeModuleURL("/modules/chat/detail"), this@ChatGroupActivity, SlothGson.toJson(data))
            }
            showLoading(false)
        }
    }
    private val subscribeUnSnatched = object : Subscription<UnSnatchedEvent>() {
        override fun handleMessage(event: UnSnatchedEvent) {
            // This handler only clears the error and empty views. An empty result here never shows
            // the empty view; that is left to the snatched and transfer handlers.
            adapter.addUnSnatched(event.orderInfo.list)
            if (adapter.itemCount > 0) {
                showError(false, R.id.chat_group_error)
                showNoData(false, R.id.chat_group_error)
            }
        }
    }
    private val subscribeSnatched = object : Subscription<SnatchedEvent>() {
        override fun handleMessage(event: SnatchedEvent) {
            // A null orderInfo skips the diff, but the empty-state check below still runs on the
            // current rows.
            if (event.orderInfo != null) {
                adapter.diffSnatched(event.orderInfo.list)
            }
            if (adapter.itemCount > 0) {
                showError(false, R.id.chat_group_error)
                showNoData(false, R.id.chat_group_error)
            } else {
                showNoData(true, R.id.chat_group_error, "暂无聊天信息", "")
            }
        }
    }
    private val subscribeTransferOrder = object : Subscription<TransferOrderEvent>() {
        override fun handleMessage(event: TransferOrderEvent) {
            // Only a non-null result without error removes the row; a failed transfer leaves the
            // list unchanged.
            if ((event.result != null) && !event.result.error()) {
                adapter.removeSnatched(event.userId)
                if (adapter.itemCount == 0) {
                    showNoData(true, R.id.chat_group_error, "暂无聊天信息", "")
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_group)
        findViewById<FrameLayout>(R.id.chat_group_back).setOnClickListener {
            finish()
        }
        (getExtraByKey("title"))?.takeIf { it is String }?.let {
            findViewById<AppCompatTextView>(R.id.chat_group_title).text = it as String
        }

        findViewById<RecyclerView>(R.id.chat_group_rv).apply {
            layoutManager = LinearLayoutManager(this@ChatGroupActivity)
        }.adapter = adapter

        // All four subscriptions are registered before the fetch below, so events posted in reply
        // to it have a receiver.
        EventBus.default.register(subscribeUnSnatched)
        EventBus.default.register(subscribeSnatched)
        EventBus.default.register(subscribeSnatchEvent)
        EventBus.default.register(subscribeTransferOrder)

        IMUtil.getSnatchedOrder()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.default.unregister(subscribeUnSnatched)
        EventBus.default.unregister(subscribeSnatched)
        EventBus.default.unregister(subscribeSnatchEvent)
        EventBus.default.unregister(subscribeTransferOrder)
    }

}
