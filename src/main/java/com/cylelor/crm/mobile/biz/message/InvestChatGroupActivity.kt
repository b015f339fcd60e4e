/*
 * Shows the adviser's list of investment chat sessions, fetched from the server and kept current
 * through event-bus subscriptions. onCreate wires up the list and a long-press menu, requests the
 * sessions once, and then registers four subscriptions that onDestroy unregisters. A new-poll
 * event triggers a full refetch. Send, delete and read events patch the adapter in place. Rename
 * opens a dialog, and delete is handed to IMInvestUtil; the list itself changes only when a
 * matching delete event arrives.
 */
package com.cylelor.crm.mobile.biz.message

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.PopupMenu

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.baseutils.BaseActivity
import com.cylelor.crm.mobile.biz.message.adapter.AdapterInvestChatGroup
import com.cylelor.crm.mobile.biz.message.dialog.InvestRenameDialog
import com.cylelor.crm.mobile.biz.message.investim.IMInvestUtil
import com.cylelor.crm.mobile.biz.message.investim.InvestDeleteSessionEvent
import com.cylelor.crm.mobile.biz.message.investim.InvestNewPollMessageEvent
import com.cylelor.crm.mobile.biz.message.investim.InvestReadMessageEvent
import com.cylelor.crm.mobile.biz.message.investim.InvestSendMessageEvent
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.networks.responses.RespInvestSessionList
import com.cylelor.crm.mobile.persistent.SavedUser
import com.cylelor.crm.mobile.utils.analysis.AnalyzeScene
import com.calnonex.koala.eventhub.EventBus
import com.calnonex.koala.eventhub.Subscription
import com.calnonex.slothrestme.SlothRequest
import com.calnonex.slothrestme.SlothString

@AnalyzeScene("/modules/message/interestList")
class InvestChatGroupActivity : BaseActivity() {

    private val adapter = AdapterInvestChatGroup()

    private var popMenu: PopupMenu? = null

    /**
     * Refetches the whole list only when the poll delivered at least one message; a null or empty
     * list is ignored.
     */
    private val subscribeSession = object : Subscription<InvestNewPollMessageEvent>() {
        override fun handleMessage(event: InvestNewPollMessageEvent) {
            if (!event.list.isNullOrEmpty()) {
                getSessionList()
            }
        }
    }

    /**
     * Failed sends and null data are dropped; otherwise the adapter updates the matching row
     * without a network call.
     */
    private val subscribeSendMsg = object : Subscription<InvestSendMessageEvent>() {
        override fun handleMessage(event: InvestSendMessageEvent) {
            if (!event.success) {
                return
            }
            event.data?.let { adapter.onSendMessage(it) }
        }
    }

    /**
     * Removes a session only on success with a non-empty id; the ?: "" only satisfies the nullable
     * type, since emptiness is already checked.
     */
    private val subscribeDelete = object : Subscription<InvestDeleteSessionEvent>() {
        override fun handleMessage(event: InvestDeleteSessionEvent) {
            if (!event.success) {
                return
            }
            if (!event.id.isNullOrEmpty()) {
                adapter.deleteSession(event.id ?: "")
            }
        }
    }

    /**
     * Same guard as deletion: success and a non-empty id, after which the adapter marks that
     * session read.
     */
    private val subscribeReadMessage = object : Subscription<InvestReadMessageEvent>() {
        override fun handleMessage(event: InvestReadMessageEvent) {
            if (!event.success) {
                return
            }
            if (!event.id.isNullOrEmpty()) {
                adapter.readMessage(event.id ?: "")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_group)

        findViewById<FrameLayout>(R.id.chat_group_back).setOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.chat_group_rv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.chat_group_rv).adapter = adapter
        // A new PopupMenu is built on every long press and replaces the one held in popMenu; data
        // comes from the lambda's receiver, the pressed row.
        adapter.setOnLongClickListener {
            popMenu = PopupMenu(this@InvestChatGroupActivity, archer)
            popMenu!!.inflate(R.menu.menu_im_invest_chat_group)
            popMenu!!.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.item_tips_rename -> {
                        // The dialog gets the pressed session's id and is shown under the fragment
                        // tag "ImRenameDialog".
                        InvestRenameDialog()
                            .apply {
                                setData(this@setOnLongClickListener.data.id)
                            }.show(supportFragmentManager, "ImRenameDialog")
                    }
                    R.id.item_tips_delete -> {
                        // The adapter is not touched here; the row disappears only when
                        // subscribeDelete receives a successful InvestDeleteSessionEvent.
                        IMInvestUtil.deleteSession(data.id)
                    }
                }
                // Returning false tells PopupMenu the click was not consumed.
                false
            }
            popMenu!!.show()
        }

        // The first fetch starts before the subscriptions are registered.
        getSessionList()

        EventBus.default.register(subscribeSession)
        EventBus.default.register(subscribeSendMsg)
        EventBus.default.register(subscribeDelete)
        EventBus.default.register(subscribeReadMessage)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Mirrors the four registrations in onCreate so no handler keeps updating this adapter
        // after the activity is gone.
        EventBus.default.unregister(subscribeSession)
        EventBus.default.unregister(subscribeSendMsg)
        EventBus.default.unregister(subscribeDelete)
        EventBus.default.unregister(subscribeReadMessage)
    }

    fun getSessionList() {
        val user = SavedUser.get()
        // With no saved user or no user info, nothing is requested and the screen keeps its
        // current state.
        val userInfo = user?.info ?: return
        SlothRequest.post(
            SlothString
                .request(RestConstants.IM_INVEST_SESSION_LIST)
                .jsonObject(linkedMapOf<String, Any?>().apply {
                    put("user_source", "ADVISER")
                    put("user_id", userInfo.userId)
                })
                .onSuccess(RespInvestSessionList::class.java) { resp ->
                    if (resp.resultCode != "0") {
                        // Both a resultCode other than "0" and a transport failure show the error
                        // view, whose retry calls this method again.
                        showError(true, R.id.chat_group_error) { getSessionList() }
                        return@onSuccess
                    }

                    if (resp.sessions.isNullOrEmpty()) {
                        // An empty or null session list shows the no-data state in the same
                        // container the error view uses.
                        showNoData(true, R.id.chat_group_error)
                        return@onSuccess
                    }

                    // This hides the no-data state left by an earlier empty response before real
                    // data is shown.
                    showNoData(false)

                    // The adapter's data is replaced wholesale on each successful fetch.
                    adapter.setData(resp.sessions)
                }
                .onFailed { _, _ ->
                    showError(true, R.id.chat_group_error) { getSessionList() }
                }
        )
    }
}
