/*
 * Shows a chat group list whose rows come only from IM events, not from a direct return value.
 * onCreate inflates the layout and sets up the back button and title. initView then attaches the
 * adapter, registers four EventBus subscriptions and asks IMUtil for snatched orders. The replies
 * arrive as SnatchedEvent or UnSnatchedEvent and feed the adapter. One shared view,
 * R.id.chat_group_error, serves as both the error and empty state and follows adapter.itemCount.
 * onDestroy unregisters the same four subscriptions.
 */
package com.cylelor.dafang.homepages.message

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseActivity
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

@AnalyzeScene("/modules/chat/group")
@Route(path = "/modules/chat/group")
class ChatGroupActivity : BaseActivity() {


    /**
     * Shared by every subscription below; its itemCount decides whether the empty state is shown.
     */
    val adapter = AdapterChatGroup()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_group)
        setViews()
        initView()
    }

    private fun setViews() {
        findViewById<FrameLayout>(R.id.chat_group_back)
            .setOnClickListener {
                finish()
            }
        // The title is applied only when the extra is a String; any other value or a missing one
        // leaves the layout's own text.
        val title = getExtraByKey("title")
        if (title is String) {
            val view = findViewById<AppCompatTextView>(R.id.chat_group_title)
            view.text = title
        }

    }

    private fun initView() {
        val rv = findViewById<RecyclerView>(R.id.chat_group_rv)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter
        // The handlers are registered before the request below, so a reply posted during or after
        // that call reaches them.
        EventBus.getDefault()
            .register(subscribeUnSnatched)
        EventBus.getDefault()
            .register(subscribeSnatched)
        EventBus.getDefault()
            .register(subscribeSnatchEvent)
        EventBus.getDefault()
            .register(subscribeTransferOrder)
        // Its result is not used here; the list fills only through the subscription handlers.
        IMUtil.getSnatchedOrder()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Each register in initView has a matching unregister here; the anonymous subscriptions
        // reference this activity, so a missed one keeps it reachable from the bus.
        EventBus.getDefault()
            .unregister(subscribeUnSnatched)
        EventBus.getDefault()
            .unregister(subscribeSnatched)
        EventBus.getDefault()
            .unregister(subscribeSnatchEvent)
        EventBus.getDefault()
            .unregister(subscribeTransferOrder)
    }

    /**
     * These subscription fields are set during construction, before onCreate runs, so they are
     * ready when initView registers them even though they are declared later.
     */
    private val subscribeSnatchEvent = object : Subscription<SnatchEvent>() {
        override fun handleMessage(message: SnatchEvent) {
            // Navigation happens only when orderInfo is present: an optional toast is shown, then
            // the chat detail route opens.
            message.orderInfo?.let {
                it.message?.let {
                    SystemUtil.showToast(it)
                }
                // Title and id are serialized as a JSON object with those two keys and passed as
                // the route's parameter.
                val params = hashMapOf<String, String>("title" to message.title, "id" to message.id)
                RouterUtil.go(
                    RestConstants.nativeModuleURL(
                        "/modules/chat/detail"
                    ),
                    this@ChatGroupActivity,
                    SlothGson.toJson(params)
                )
            }
            // Loading is hidden whether or not orderInfo was present.
            showLoading(false)
        }
    }
    private val subscribeUnSnatched = object : Subscription<UnSnatchedEvent>() {
        override fun handleMessage(message: UnSnatchedEvent) {
            // This handler only ever hides the empty or error state; an empty batch leaves
            // whatever state is already shown.
            adapter.addUnSnatched(message.orderInfo.list)
            if(adapter.itemCount>0){
                showError(false,R.id.chat_group_error)
                showNoData(false,R.id.chat_group_error)
            }
        }
    }

    private val subscribeSnatched = object : Subscription<SnatchedEvent>() {
        override fun handleMessage(message: SnatchedEvent) {
            message.orderInfo?.let {
                // The empty-state check below runs even when orderInfo is null, so a null reply
                // with an empty adapter still shows no data.
                adapter.diffSnatched(it.list)
            }
            if(adapter.itemCount>0){
                showError(false,R.id.chat_group_error)
                showNoData(false,R.id.chat_group_error)
            }else{
                // Error and no-data share one view id, so both are cleared together and the empty
                // message reuses the same area.
                showNoData(true,R.id.chat_group_error,"暂无聊天信息","")
            }
        }
    }

    private val subscribeTransferOrder = object : Subscription<TransferOrderEvent>() {
        override fun handleMessage(message: TransferOrderEvent) {
            // The row is removed only when result is non-null and reports no error; a null or
            // failed result leaves the list untouched.
            if (message.result?.error() == false) {
                adapter.removeSnatched(message.userId)
                // Removal can only shrink the list, so this handler shows the empty state but
                // never hides it.
                if (adapter.itemCount == 0) {
                    showNoData(true, R.id.chat_group_error, "暂无聊天信息", "")
                }
            }
        }
    }

}
