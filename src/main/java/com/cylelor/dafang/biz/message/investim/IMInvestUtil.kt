/*
 * Talks to the adviser chat backend for the saved user. login authenticates, then starts a
 * long-poll chain that re-arms itself after every successful response; new messages, session lists
 * and unread totals go out as EventBus events. Failed logins or polls go to retry, which waits and
 * calls login again. All state lives in this object and is shared by GlobalScope coroutines, and
 * every async path checks the session value it captured so that work started before reset stops.
 * The rename, delete, read and send calls are one-shot requests that report both outcomes as
 * events.
 */
package com.cylelor.dafang.biz.message.investim

import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.responses.RespIMInvestAuth
import com.cylelor.dafang.networks.responses.RespInvestAllUnreadCount
import com.cylelor.dafang.networks.responses.RespInvestDelete
import com.cylelor.dafang.networks.responses.RespInvestGetRemark
import com.cylelor.dafang.networks.responses.RespInvestPoll
import com.cylelor.dafang.networks.responses.RespInvestReadMessage
import com.cylelor.dafang.networks.responses.RespInvestSendMessage
import com.cylelor.dafang.networks.responses.RespInvestSessionList
import com.cylelor.dafang.persistent.SavedUser
import com.cylelor.dafang.utils.ToastUtil
import com.calnonex.koala.eventhub.EventBus
import com.calnonex.slothrestme.request
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object IMInvestUtil {

    /**
     * Sent as user_source in the JSON bodies of the auth, rename and session-list calls. The GET
     * endpoints send type "2" instead.
     */
    private const val sourceType = "ADVISER"

    //上一条消息的id
    private var lastMsgId: String = "0"

    /**
     * Marked volatile so a waiting poll loop on another thread sees releases made by onCompleted
     * or reset.
     */
    @Volatile
    private var polling = false

    /**
     * Check-and-set under the object lock. It returns true and takes the slot only when no one
     * holds it, so only one of several waiting loops gets through per release.
     */
    private fun claimPolling(): Boolean = synchronized(this) {
        if (polling) false else {
            polling = true
            true
        }
    }

    /**
     * Retries already run, and also the backoff: retry waits retryCount minutes, so the delays go
     * 0, 1, 2… Only reset or login(clear = true) sets it back to zero.
     */
    private var retryCount = 0

    private var unReadMessage = 0

    /**
     * Counts the log outs: a poll loop or retry ends once the log out it was started before comes,
     * so it neither polls on nor asks for the cleared user (which would open login again).
     */
    private var session = 0

    /**
     * Bumping session makes every captured current stale, so in-flight login, poll and retry
     * callbacks return without acting. The remaining fields go back to their starting values.
     */
    fun reset() {
        session++
        lastMsgId = "0"
        polling = false
        retryCount = 0
        unReadMessage = 0
    }

    //登录
    private var isPassed = true
    /**
     * The clear flag restarts the backoff, so the first retry after this login runs without delay.
     * Retries call this with clear false, so the count keeps climbing.
     */
    fun login(clear: Boolean = false, block: ((IMLoginSuccessBlock) -> Unit)? = null) {
        if (clear) {
            retryCount = 0
        }
        // Each login makes the next poll resume from message id "0".
        lastMsgId = "0"
        // Captured before the request, so a reset during the call makes the callbacks drop out.
        val current = session
        GlobalScope.launch {
            // Without saved user info nothing is sent and no retry is scheduled.
            val user = SavedUser.get()?.info ?: return@launch
            val map = mutableMapOf<String, Any?>()
            map["user_source"] = sourceType
            map["user_id"] = user.userId
            RestConstants.IM_INVEST_AUTH.request()
                .jsonObject(map)
                .onSuccess(RespIMInvestAuth::class.java) {
                    // Ignores an answer that arrives after a reset.
                    if (current != session) return@onSuccess
                    // The auth body signals success with resultCode "0". Any other value counts as
                    // a rejection even though the transport succeeded.
                    if (it.resultCode != "0") {
                        //authentication failed
                        lastMsgId = "0"
                        retry()
                        // A failed auth schedules a retry but blocks poll() until a later login
                        // passes. A transport failure blocks it and schedules a retry as well.
                        isPassed = false
                        return@onSuccess
                    }
                    //login success
                    block?.invoke(IMLoginSuccessBlock())
                    //start poll
                    isPassed = true
                    // isPassed is set just above because poll returns at once while it is false.
                    poll()
                }
                .onFailed { _, _ -> //error
                    isPassed = false
                    // isPassed is cleared before this check, so even a stale failure blocks poll
                    // until a later login passes.
                    if (current != session) return@onFailed
                    retry()
                }
                .post()
        }
    }

    //长轮训
    internal fun poll() {
        // Gated by the last login result, so a poll never runs between a failed auth and a
        // successful one.
        if (!isPassed) return
        // Captured before the wait, so a reset during the 5 s loop ends this chain.
        val current = session
        GlobalScope.launch {
            // Waits in 5 s steps until no other request holds the slot, so these loops keep at
            // most one poll request open.
            while (!claimPolling()) {
                delay(5000)
            }
            // A reset happened while waiting: give the slot back and end the chain without a
            // request.
            if (current != session) {
                polling = false
                return@launch
            }
            polling = true
            val user =
                SavedUser.get()?.info
            // The user was cleared: release the slot and stop, with no retry.
            if (user == null) {
                polling = false
                return@launch
            }
            // lastMessageId is the cursor the server resumes from.
            RestConstants.IM_INVEST_POLL.request()
                .param("lastMessageId", lastMsgId)
                .param("type", "2")
                .param("userId", user.userId)
                .onSuccess(RespInvestPoll::class.java) {
                    if (current != session) return@onSuccess
                    // A status other than "200" ends this chain and hands over to retry, which
                    // goes back through login.
                    if (it.status != "200") {
                        //retry
                        retry()
                        return@onSuccess
                    }
                    it.data?.let {
                        // Only the first session entry is read. Its last message id becomes the
                        // new cursor, its messages are posted, and the session list is refreshed,
                        // which then queries the unread total.
                        if (!it.sessionList.isEmpty()) {
                            // The !! throws if the first entry has no lastMessage.
                            lastMsgId = it.sessionList[0].lastMessage!!.messageId
                            EventBus.default.post(
                                InvestNewPollMessageEvent((it.sessionList[0]).messageList)
                            )
                            getSessionList()
                        }
                    }
                    //continue to poll
                    poll()
                }
                .onFailed { _, _ -> //error, retry
                    if (current != session) return@onFailed
                    retry()
                }
                .onCompleted {
                    // Frees the slot after success or failure so the next claimPolling can pass.
                    polling = false
                }
                .get()
        }
    }

    //重命名会话
    fun renameSession(sessionId: String, name: String) {
        // An empty remark only shows the prompt: no request and no event.
        if (name.isEmpty()) {
            ToastUtil.showShort("请输入备注")
            return
        }
        val user =
            SavedUser.get()?.info ?: return
        val map = mutableMapOf<String, Any?>()
        map["user_id"] = user.userId
        map["user_source"] = sourceType
        map["session_id"] = sessionId
        map["remark"] = name
        RestConstants.IM_INVEST_SESSION_RENAME.request()
            .jsonObject(map)
            .onSuccess(RespInvestGetRemark::class.java) {
                it.let {
                    // resultCode "0" means the rename was accepted. The event then carries the
                    // remark the server returned, not the name that was passed in.
                    if (it.resultCode != "0") {
                        EventBus.default.post(InvestSessionRenameEvent(null, false))
                        return@onSuccess
                    }
                    EventBus.default.post(InvestSessionRenameEvent(it.remark, true))
                }
            }
            .onFailed { _, msg ->
                EventBus.default.post(InvestSessionRenameEvent(null, false))
                // On a transport failure the failure event is posted and the message is also shown
                // as a toast.
                ToastUtil.showShort(msg)
            }
            .post()
    }

    //获取会话列表
    fun getSessionList() {
        val user =
            SavedUser.get()?.info ?: return
        val map = mutableMapOf<String, Any?>()
        map["user_source"] = sourceType
        map["user_id"] = user.userId
        RestConstants.IM_INVEST_SESSION_LIST.request()
            .jsonObject(map)
            .onSuccess(RespInvestSessionList::class.java) {
                it.let {
                    // A rejected call and a missing sessions list both post a null list.
                    if (it.resultCode != "0") {
                        EventBus.default.post(InvestGetSessionListEvent(null))
                        return@onSuccess
                    }
                    it.sessions?.let {
                        EventBus.default.post(InvestGetSessionListEvent(it))
                        // The unread total is refreshed only after a non-null list arrives.
                        queryAllUnreadCount()
                    } ?: kotlin.run {
                        EventBus.default.post(InvestGetSessionListEvent(null))
                    }
                }
            }
            .onFailed { _, _ -> EventBus.default.post(InvestGetSessionListEvent(null)) }
            .post()
    }

    //删除会话
    fun deleteSession(sessionId: String) {
        val user =
            SavedUser.get()?.info ?: return
        // The GET endpoints signal success with status "200" in the body, not with resultCode "0".
        RestConstants.IM_INVEST_DELETE.request()
            .param("sessionId", sessionId)
            .param("type", "2")
            .param("userId", user.userId)
            .onSuccess(RespInvestDelete::class.java) { dto ->
                if (dto.status != "200") {
                    // On failure the first field holds the server message. On success it holds the
                    // sessionId.
                    EventBus.default.post(InvestDeleteSessionEvent(dto.message, false))
                    return@onSuccess
                }
                EventBus.default.post(InvestDeleteSessionEvent(sessionId, true))
            }
            .onFailed { _, msg ->
                EventBus.default.post(InvestDeleteSessionEvent(msg, false))
                ToastUtil.showShort(msg)
            }
            .get()
    }

    //获取所有未读消息数量
    fun queryAllUnreadCount() {
        val user =
            SavedUser.get()?.info ?: return
        RestConstants.IM_INVEST_ALL_UNREAD.request()
            .param("type", "2")
            .param("userId", user.userId)
            .onSuccess(RespInvestAllUnreadCount::class.java) {
                if (it.status != "200") {
                    //fail
                    EventBus.default.post(InvestAllUnreadCountEvent(null, false))
                    return@onSuccess
                }
                // A "200" answer without data is still reported as a failure.
                it.data?.let {
                    EventBus.default.post(InvestAllUnreadCountEvent(it.total, true))
                } ?: kotlin.run {
                    EventBus.default.post(InvestAllUnreadCountEvent(null, false))
                }
            }
            .onFailed { _, msg ->
                EventBus.default.post(InvestAllUnreadCountEvent(null, false))
                ToastUtil.showShort(msg)
            }
            .get()
    }

    //将会话设置为已读状态
    fun readMessage(sessionId: String) {
        val user =
            SavedUser.get()?.info ?: return
        RestConstants.IM_INVEST_READ_MESSAGE.request()
            .param("sessionId", sessionId)
            .param("type", "2")
            .param("userId", user.userId)
            .onSuccess(RespInvestReadMessage::class.java) {
                if (it.status != "200") {
                    // The event echoes the requested sessionId in both outcomes so listeners can
                    // match it.
                    EventBus.default.post(InvestReadMessageEvent(sessionId, false))
                    return@onSuccess
                }
                EventBus.default.post(InvestReadMessageEvent(sessionId, true))
            }
            .onFailed { _, msg ->
                EventBus.default.post(InvestReadMessageEvent(sessionId, false))
                ToastUtil.showShort(msg)
            }
            .post()
    }

    //发送消息
    fun sendMessage(content: String, sessionId: String, type: String = "0") {
        val user =
            SavedUser.get()?.info ?: return
        val map = mutableMapOf<String, Any?>()
        map["fromUserId"] = user.userId
        // The sender's nickname travels with every message.
        map["fromUserName"] = user.nickName
        map["msg"] = content
        map["sessionId"] = sessionId
        // type defaults to "0" unless the caller passes another value.
        map["type"] = type
        RestConstants.IM_INVEST_SEND_MESSAGE.request()
            .jsonObject(map)
            .onSuccess(RespInvestSendMessage::class.java) {
                if (it.status != "200") {
                    EventBus.default.post(InvestSendMessageEvent(null, false))
                    return@onSuccess
                }
                // The success event carries the server's returned data.
                EventBus.default.post(InvestSendMessageEvent(it.data, true))
            }
            .onFailed { _, msg ->
                EventBus.default.post(InvestSendMessageEvent(null, false))
                ToastUtil.showShort(msg)
            }
            .post()
    }


    /**
     * Gives up once more than five retries have run. Starting from zero, the delays are 0, 1, 2,
     * 3, 4 and 5 minutes, so six retries run before it stops.
     */
    internal fun retry() {
        if (retryCount > 5) {
            return
        }
        val current = session
        GlobalScope.launch {
            delay(retryCount * 1000L * 60)
            // Checked before the increment, so a reset that zeroed the count during the delay is
            // not undone.
            if (current != session) return@launch
            retryCount++
            login()
        }
    }
}
