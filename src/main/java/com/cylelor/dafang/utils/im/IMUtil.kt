/*
 * Keeps one chat-service session for the saved user and turns its server messages into EventBus
 * events. login sends the saved account, stores the returned user info and last message id, and
 * then starts poll. Each successful poll advances lastMsgId, hands new items to dispatchEvent and
 * starts the next poll. An error clears imUserInfo and calls retry, which runs login again after a
 * growing delay, a limited number of times. The polling flag, the session counter and the identity
 * of imUserInfo stop overlapping loops and stale retries from acting after a reset or a new login.
 */
package com.cylelor.dafang.utils.im

import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.models.Batch
import com.cylelor.dafang.networks.models.IMNewMessageItem
import com.cylelor.dafang.networks.models.IMPollItem
import com.cylelor.dafang.networks.responses.RespBasic
import com.cylelor.dafang.networks.responses.RespIMChatInfo
import com.cylelor.dafang.networks.responses.RespIMOrderInfo
import com.cylelor.dafang.networks.responses.RespIMPoll
import com.cylelor.dafang.networks.responses.RespIMSnatch
import com.cylelor.dafang.networks.responses.RespIMUserInfo
import com.cylelor.dafang.persistent.SavedUser
import com.cylelor.dafang.utils.StringUtil
import com.cylelor.dafang.utils.analysis.AnalyzeUtils
import com.calnonex.koala.eventhub.EventBus
import com.calnonex.slothrestme.SlothClient
import com.calnonex.slothrestme.SlothGson
import com.calnonex.slothrestme.SlothString
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object IMUtil {
    /**
     * A non-null value means logged in: login returns early while it is set, and poll compares it
     * by identity to decide whether its loop is still the current one.
     */
    var imUserInfo: RespIMUserInfo? = null
    private var lastMsgId: String? = null
    /**
     * True while a poll request is in flight; onCompleted clears it, so a newly started loop waits
     * instead of sending a parallel request.
     */
    private var polling = false
    /**
     * Counts automatic retries since the last clear; it also sets the retry delay in minutes.
     */
    private var retryCount = 0
    // Counts resets, so a retry scheduled before a log out does not log in again after it.
    private var session = 0

    /**
     * Size of the last unsnatched order list, used by poll to decide when that list must be
     * fetched again.
     */
    private var unReadMessage = 0

    /**
     * Bumping session first makes any retry coroutine that is still waiting return without logging
     * in.
     */
    fun reset() {
        session++
        imUserInfo = null
        lastMsgId = null
        polling = false
        retryCount = 0
        unReadMessage = 0
    }

    /**
     * Passing clear = true re-arms retry after it has given up; block runs only when a login
     * succeeds, not on error or failure.
     */
    fun login(clear: Boolean = false, block: ((result: IMLoginSuccessBlock) -> Unit)? = null) {
        if (clear) {
            retryCount = 0
        }
        if (imUserInfo != null) {
            return
        }

        lastMsgId = null

        SlothClient.removeCookie(RestConstants.IM_HOST)

        GlobalScope.launch {
            // With no saved user the coroutine just ends, and no retry is scheduled.
            val userInfo = SavedUser.get()?.info ?: return@launch
            SlothString.request(RestConstants.IM_LOGIN)
                    .param("name", userInfo.account)
                    .param("password", "empty")
                    .param("type", "3")
                    .param("nickName", userInfo.nickName)
                    .onSuccess(RespIMUserInfo::class.java) { _, data ->
                        if (data.error()) {
                            lastMsgId = null
                            imUserInfo = null
                            IMUtil.retry()
                            return@onSuccess
                        }
                        // The first poll starts from the id the login returns.
                        lastMsgId = data.lastMsgId
                        imUserInfo = data
                        block?.invoke(IMLoginSuccessBlock())
                        // poll captures imUserInfo, so it must start only after imUserInfo has
                        // been set.
                        poll()
                    }
                    .onFailed { _, _, _ ->
                        IMUtil.retry()
                    }
                    .get()
        }
    }

    fun getSnatchedOrder() {
        SlothString.request(RestConstants.IM_ORDER_SNATCHED)
                .onSuccess(RespIMOrderInfo::class.java) { _, data ->
                    if (data.error()) return@onSuccess
                    // An error response posts nothing, while a transport failure posts a null
                    // payload.
                    EventBus.default.post(SnatchedEvent(data.info))
                }
                .onFailed { _, _, _ ->
                    EventBus.default.post(SnatchedEvent(null))
                }
                .get()
    }

    fun getUnSnatchedOrder() {
        SlothString.request(RestConstants.IM_ORDER_UNSNATCHE)
                .onSuccess(RespIMOrderInfo::class.java) { _, data ->
                    if (data.error()) return@onSuccess
                    unReadMessage = data.info.list.size
                    EventBus.default.post(UnSnatchedEvent(data.info))
                }
                .get()
    }

    /**
     * The SnatchEvent is posted for any parsed response, error or not; only a successful snatch
     * refreshes the snatched list.
     */
    fun getOrder(orderId: String, title: String, id: String) {
        SlothString.request(RestConstants.IM_ORDER_SNATCH)
                .param("orderId", orderId)
                .onSuccess(RespIMSnatch::class.java) { _, data ->
                    EventBus.default.post(SnatchEvent(data, title, id))
                    if (!data.error()) {
                        getSnatchedOrder()
                    }
                }
                .onFailed { _, _, _ ->
                    EventBus.default.post(SnatchEvent(null, "", ""))
                }
                .get()

    }

    internal fun poll() {
        // The session this loop polls for: log out resets imUserInfo and a new login replaces it,
        // and either ends the loop, so an ended session neither polls on nor touches the new one.
        val session = imUserInfo
        GlobalScope.launch {
            // wait until the previous poll request has completed
            while (polling) {
                delay(5000)
            }
            if (session == null || imUserInfo !== session) return@launch
            polling = true
            SlothString.request(RestConstants.IM_MSG_POLL)
                    .param("lastMsgId", lastMsgId)
                    .onSuccess(RespIMPoll::class.java) { _, data ->
                        if (imUserInfo !== session) return@onSuccess
                        if (data.error()) {
                            imUserInfo = null
                            retry()
                            return@onSuccess
                        }
                        // The next poll sends this id, so each request asks only for messages
                        // after it.
                        lastMsgId = data.newOrderMsgId

                        val eventInfo = Batch().apply {
                            eventId = "xfby_dfgroup_msg_last_id"
                            reqContent = SlothGson.toJson(mutableMapOf("lastMsgId" to StringUtil.getString(lastMsgId)))
                        }
                        AnalyzeUtils.getInstance().onEvent(eventInfo)

                        // For example, with unReadMessage = 3 and a poll that returns categories
                        // "0" and "5", no item is "6", so the counter drops to 0 and the list is
                        // fetched again; an empty info list also passes all().
                        if (unReadMessage > 0 && data.info.all { item -> item.category != "6" }) {
                            unReadMessage = 0
                            getUnSnatchedOrder()
                        }

                        if (data.info.size > 0) {
                            dispatchEvent(data.info)
                        }

                        // This call runs while polling is still true, so the new loop waits in the
                        // delay until onCompleted clears the flag.
                        poll()
                    }
                    .onFailed { _, _, _ ->
                        if (imUserInfo !== session) return@onFailed
                        // The request failed while this session is still current, so the session
                        // is dropped and a new login is scheduled.
                        imUserInfo = null
                        retry()
                    }.onCompleted { _ ->
                        polling = false
                    }
                    .get()
        }
    }

    internal fun dispatchEvent(data: List<IMPollItem>) {
        // Chat messages also refresh the snatched list before the event is posted.
        val messageItems = data.filter { it.category == "0" }
        if (messageItems.isNotEmpty()) {
            val newData = messageItems.map { IMNewMessageItem(it) }
            getSnatchedOrder()
            EventBus.default.post(NewPollMessageEvent(newData))
        }

        val reply = data.filter { it.category == "5" }
        if (reply.isNotEmpty()) {

        }

        // Any category "6" item refetches the unsnatched list, and that reply resets
        // unReadMessage.
        val newUnSnatched = data.filter { it.category == "6" }
        if (newUnSnatched.isNotEmpty()) {
            getUnSnatchedOrder()
        }

        val maintainerDeleted = data.filter { it.category == "11" }
        if (maintainerDeleted.isNotEmpty()) {

        }

    }

    /**
     * Errors and failures both post an empty list, so subscribers see the same thing as for a chat
     * with no messages.
     */
    fun getMessage(id: String, lastMsgId: String?) {
        SlothString.request(RestConstants.IM_GET_CHAT_MESSAGE)
                .param("toId", id)
                .param("lastMsgId", lastMsgId)
                .onSuccess(RespIMChatInfo::class.java) { _, data ->
                    if (data.error()) {
                        EventBus.default.post(ChatDetailEvent(arrayListOf()))
                        return@onSuccess
                    }
                    EventBus.default.post(ChatDetailEvent(data.info))
                }
                .onFailed { _, _, _ ->
                    EventBus.default.post(ChatDetailEvent(arrayListOf()))
                }
                .get()
    }

    /**
     * A success event carries the sent content, an error carries the server message, and a failure
     * carries neither.
     */
    fun sendMessage(content: String, toId: String, type: String = "0") {
        SlothString.request(RestConstants.IM_SEND_MESSAGE)
                .param("toId", toId)
                .param("content", content)
                .param("type", type)
                .onSuccess(RespBasic::class.java) { _, data ->
                    if (data.error()) {
                        EventBus.default.post(SendMessageRespEvent(false, data.message))
                        return@onSuccess
                    }
                    EventBus.default.post(SendMessageRespEvent(true, content))
                }
                .onFailed { _, _, _ ->
                    EventBus.default.post(SendMessageRespEvent(false))
                }
                .get()
    }

    /**
     * The parsed response is forwarded even when it reports an error; a failure posts only the
     * userId.
     */
    fun transferOrder(userId: String, groupId: String) {
        SlothString.request(RestConstants.IM_TRANSFER_GROUP)
                .param("userId", userId)
                .param("toGroup", groupId)
                .onSuccess(RespBasic::class.java) { _, data ->
                    EventBus.default.post(TransferOrderEvent(data, userId))
                }
                .onFailed { _, _, _ ->
                    EventBus.default.post(TransferOrderEvent(userId = userId))
                }
                .get()
    }

    /**
     * Clearing imUserInfo lets the next login go ahead and ends the current poll loop at its next
     * identity check.
     */
    fun clearCookie() {
        imUserInfo = null
    }

    internal fun retry() {
        // Delays run 0, 1, 2, 3, 4 and 5 minutes for retryCount 0 to 5, so there are at most six
        // automatic logins before login(clear = true) or reset.
        if (retryCount > 5) {
            return
        }
        val current = session
        GlobalScope.launch {
            // wait one more minute for every previous retry before logging in again
            delay(1000 * 60 * retryCount.toLong())
            if (current != session) return@launch
            // The count grows only after the wait, so retry calls made during the delay read the
            // same count and wait equally long.
            retryCount += 1
            login()
        }
    }
}
