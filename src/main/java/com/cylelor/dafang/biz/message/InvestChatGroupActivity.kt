/*
 * Shows the signed-in user's chat sessions in a list and keeps it current through event-bus
 * messages. onCreate sets up the list and a long-press menu, fetches sessions with getSessionList,
 * then registers four subscriptions that onDestroy unregisters. A non-empty poll batch triggers a
 * full refetch, while sent, deleted and read events update the adapter in place. Delete and rename
 * only start work elsewhere; the list changes when a matching success event arrives.
 */
package com.cylelor.dafang.biz.message

import android.os.Bundle
import android.view.MenuItem
import android.widget.FrameLayout
import android.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.biz.message.adapter.AdapterInvestChatGroup
import com.cylelor.dafang.biz.message.dialog.InvestRenameDialog
import com.cylelor.dafang.biz.message.investim.IMInvestUtil
import com.cylelor.dafang.biz.message.investim.InvestDeleteSessionEvent
import com.cylelor.dafang.biz.message.investim.InvestNewPollMessageEvent
import com.cylelor.dafang.biz.message.investim.InvestReadMessageEvent
import com.cylelor.dafang.biz.message.investim.InvestSendMessageEvent
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.responses.RespInvestSessionList
import com.cylelor.dafang.persistent.SavedUser
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.analysis.AnalyzeScene
import com.calnonex.koala.eventhub.EventBus
import com.calnonex.koala.eventhub.Subscription
import com.calnonex.slothrestme.SlothString

@Route(path = RouterUtil.ROUTER_ACTIVITY_MESSAGE_INVEST_CHAT_GROUP)
@AnalyzeScene("/modules/message/interestList")
class InvestChatGroupActivity: BaseActivity() {
    val adapter = AdapterInvestChatGroup()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_group)

        findViewById<FrameLayout>(R.id.chat_group_back).setOnClickListener{
            finish()
        }

        findViewById<RecyclerView>(R.id.chat_group_rv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.chat_group_rv).adapter = adapter
        // Each long press builds a fresh PopupMenu and stores it in popMenu, replacing any earlier
        // one.
        adapter.setOnLongClickListener {
            popMenu = PopupMenu(this@InvestChatGroupActivity, archer)
            popMenu!!.inflate(R.menu.menu_im_invest_chat_group)
            popMenu!!.setOnMenuItemClickListener { item: MenuItem ->
                when (item.itemId) {
                    R.id.item_tips_delete -> {
                        // The row is not removed here; the adapter only drops a session in
                        // subscribeDelete, when a successful InvestDeleteSessionEvent carries its
                        // id.
                        IMInvestUtil.deleteSession(data.id)
                    }
                    R.id.item_tips_rename -> {
                        val dialog = InvestRenameDialog()
                        dialog.setData(data.id)
                        dialog.show(supportFragmentManager, "ImRenameDialog")
                    }
                    else -> {
                    }
                }
                false
            }
            popMenu!!.show()
        }
        getSessionList()

        // Each register here is paired with an unregister in onDestroy, so the bus stops calling
        // into this activity once it is destroyed.
        EventBus.default.register(subscribeSession)
        EventBus.default.register(subscribeSendMsg)
        EventBus.default.register(subscribeDelete)
        EventBus.default.register(subscribeReadMessage)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.default.unregister(subscribeSession)
        EventBus.default.unregister(subscribeSendMsg)
        EventBus.default.unregister(subscribeDelete)
        EventBus.default.unregister(subscribeReadMessage)
    }
    var popMenu: PopupMenu? = null
    fun getSessionList(){
        // Without a saved user or its info the method returns silently: no request is sent and no
        // error or empty state is shown.
        val user = SavedUser.get() ?: return
        val info = user.info ?: return
        val body = mutableMapOf<String, Any?>()
        // The request names the caller's source as ADVISER and identifies them by userId.
        body["user_source"] = "ADVISER"
        body["user_id"] = info.userId
        SlothString.request(RestConstants.IM_INVEST_SESSION_LIST)
            .jsonObject(body)
            .onSuccess(RespInvestSessionList::class.java){ resp ->
                val success = resp.resultCode == "0"
                // Any resultCode other than "0" counts as failure, and the error view's retry
                // callback calls getSessionList again, with no limit on attempts.
                if(!success){
                    showError(true, R.id.chat_group_error){
                        getSessionList()
                    }
                    return@onSuccess
                }
                // A null or empty list shows the no-data state and returns before setData, so the
                // adapter keeps whatever rows it held before.
                if(resp.sessions.isNullOrEmpty()){
                    showNoData(true, R.id.chat_group_error)
                    return@onSuccess
                }
                showNoData(false)
                // Sessions are non-null here because of the check above, and setData receives the
                // whole list on each fetch.
                adapter.setData(resp.sessions!!)
            }
            .onFailed{ _, _ ->
                showError(true, R.id.chat_group_error){
                    // A transport failure gets the same error view and retry as a non-"0" result
                    // code.
                    getSessionList()
                }
            }
            .post()
    }
    // 增加Msg
    private val subscribeSession = object: Subscription<InvestNewPollMessageEvent>(){
        override fun handleMessage(event: InvestNewPollMessageEvent) {
            // An empty or null batch is ignored; otherwise new messages are reflected by reloading
            // the whole session list rather than patching rows.
            if(!event.list.isNullOrEmpty()){
                getSessionList()
            }
        }
    }
    private val subscribeSendMsg = object : Subscription<InvestSendMessageEvent>(){
        override fun handleMessage(event: InvestSendMessageEvent) {
            // Failed sends and events without data are dropped; otherwise the adapter applies the
            // sent message to its rows.
            if(!event.success)
                return
            if(event.data == null)
                return
            adapter.onSendMessage(event.data!!)
        }
    }
    private val subscribeDelete = object: Subscription<InvestDeleteSessionEvent>(){
        override fun handleMessage(event: InvestDeleteSessionEvent) {
            // Only a successful deletion with a non-empty id reaches the adapter; any other event
            // leaves the list unchanged.
            if(event.success){
                if(!event.id.isNullOrEmpty()){
                    adapter.deleteSession(event.id!!)
                }
            }
        }
    }
    private val subscribeReadMessage = object: Subscription<InvestReadMessageEvent>(){
        override fun handleMessage(event: InvestReadMessageEvent) {
            // As with deletion, only a successful read event with a non-empty id updates the
            // adapter.
            if(event.success){
                if(!event.id.isNullOrEmpty()){
                    adapter.readMessage(event.id!!)
                }
            }
        }
    }
}
