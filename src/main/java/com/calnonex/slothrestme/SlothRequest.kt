/*
 * Collects a request's url, params, headers, JSON body, attachments and callbacks through chained
 * setters that each return this. One of get, post, patch or delete then sets the method and hands
 * the object to SlothLogic, returning its Deferred. The file-level suppression allows the
 * LowPriorityInOverloadResolution annotation, which is internal to the Kotlin library.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.calnonex.slothrestme

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import okhttp3.RequestBody

/**
 * 请求构建，get/post/patch/delete 交给 SlothLogic 执行
 */
class SlothRequest(private val url: String) {

    class Attachment(val key: String, val filename: String, val body: RequestBody)

    val attachments = ArrayList<Attachment>()
    /**
     * Linked maps keep insertion order, and setting a key again replaces its value but keeps its
     * position.
     */
    val slothParams = linkedMapOf<String, String>()
    val slothHeaders = linkedMapOf<String, String>()

    var success: ((SuccessResponseBlock, Any?) -> Unit)? = null
    var failed: ((FailedResponseBlock, Int, String) -> Unit)? = null
    var completed: ((CompletedResponseBlock) -> Unit)? = null

    /**
     * 有缓存时先以缓存内容回调，cache 为 true 时成功的响应写入 SlothClient.cache
     */
    var local: ((LocalResponseBlock, Any) -> Unit)? = null
    var cache = false

    var cls: Class<*>? = null

    private var jsonObject: Any? = null
    private var method = SlothRequestType.GET
    private var handler = SlothHandleType.main

    fun url() = url
    fun params(): Map<String, String> = slothParams
    fun headers(): Map<String, String> = slothHeaders
    fun method() = method
    fun handler() = handler
    fun jsonObject() = jsonObject

    // null 值不发送
    fun param(key: String, value: String?): SlothRequest {
        // A null value leaves any earlier value for the key in place instead of removing it.
        if (value != null) slothParams[key] = value
        return this
    }

    fun header(key: String, value: String?): SlothRequest {
        if (value != null) slothHeaders[key] = value
        return this
    }

    fun jsonObject(obj: Any?): SlothRequest {
        jsonObject = obj
        return this
    }

    /**
     * Wraps the two-argument version, so both set the same success and cls, and a later call
     * replaces an earlier one.
     */
    fun <T> onSuccess(cls: Class<T>, block: (T) -> Unit): SlothRequest =
        onSuccess(cls) { _: SuccessResponseBlock, t: T -> block(t) }

    // 低优先级，使省略参数（it）的 lambda 选用单参数版本
    @kotlin.internal.LowPriorityInOverloadResolution
    fun <T> onSuccess(cls: Class<T>, block: (SuccessResponseBlock, T) -> Unit): SlothRequest {
        // cls is kept for SlothLogic to parse into, and the unchecked cast leaves any mismatch
        // with T to surface where block uses the value.
        this.cls = cls
        @Suppress("UNCHECKED_CAST")
        success = { b, result -> block(b, result as T) }
        return this
    }

    fun onFailed(block: (Int, String) -> Unit): SlothRequest =
        onFailed { _: FailedResponseBlock, code: Int, msg: String -> block(code, msg) }

    /**
     * Calling again replaces the earlier block, as the single-argument version does.
     */
    fun onFailed(block: (FailedResponseBlock, Int, String) -> Unit): SlothRequest {
        failed = block
        return this
    }

    fun onCompleted(block: (CompletedResponseBlock) -> Unit): SlothRequest {
        completed = block
        return this
    }

    fun get(): Deferred<Any?> {
        method = SlothRequestType.GET
        return SlothLogic.getAsync(this, CoroutineStart.DEFAULT)
    }

    /**
     * Only post takes a handler; get, patch and delete keep the handler last set, main by default.
     */
    fun post(handler: SlothHandleType = SlothHandleType.main): Deferred<Any?> {
        method = SlothRequestType.POST
        this.handler = handler
        return SlothLogic.postAsync(this, CoroutineStart.DEFAULT)
    }

    fun patch(): Deferred<Any?> {
        method = SlothRequestType.PATCH
        return SlothLogic.patchAsync(this, CoroutineStart.DEFAULT)
    }

    fun delete(): Deferred<Any?> {
        method = SlothRequestType.DELETE
        return SlothLogic.deleteAsync(this, CoroutineStart.DEFAULT)
    }

    companion object {
        /**
         * Static-style entry points, where post always uses the default main handler.
         */
        fun get(request: SlothRequest) = request.get()
        fun post(request: SlothRequest) = request.post()
        fun patch(request: SlothRequest) = request.patch()
    }
}
