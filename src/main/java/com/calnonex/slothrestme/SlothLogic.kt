/*
 * Builds OkHttp requests from SlothRequest objects, runs them on background coroutines and hands
 * the results to the request's callbacks. Each async entry point wraps fetchRequest in a
 * GlobalScope coroutine. fetchRequest converts the request with parse and first gives any cached
 * body to the local callback. It then executes the call, maps the outcome to a code and message,
 * caches successful bodies, and calls completed, any per-code handler, and then failed or success.
 * Callbacks run on the main thread through the shared handler when the request asks for that, and
 * otherwise on the worker thread.
 */
package com.calnonex.slothrestme

import android.os.Handler
import android.os.Looper
import com.google.gson.JsonSyntaxException
import java.io.IOException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody

object SlothLogic {
    /**
     * Shared by every callback that must run on the UI thread; posting to it queues the callback
     * on the main looper, so it runs after fetchRequest has already moved on.
     */
    private val handler: Handler = Handler(Looper.getMainLooper()) // 绑定主线程Looper的Handler

    /**
     * The four entry points are identical: the HTTP verb is decided later by request.method() in
     * parse, not by which function is called. fetchRequest returns Unit, so awaiting the Deferred
     * yields Unit rather than a response; results arrive only through the request's callbacks.
     */
    fun getAsync(request: SlothRequest, start: CoroutineStart): Deferred<Any?> {
        val completedResponseBlock = CompletedResponseBlock(request)
        val deferred = GlobalScope.async(Dispatchers.Default, start) {
            fetchRequest(request, completedResponseBlock)
        }
        completedResponseBlock.initTask(deferred)
        return deferred
    }

    /**
     * Same as getAsync; the verb still comes from request.method().
     */
    fun postAsync(request: SlothRequest, start: CoroutineStart): Deferred<Any?> {
        val completedResponseBlock = CompletedResponseBlock(request)
        val deferred = GlobalScope.async(Dispatchers.Default, start) {
            fetchRequest(request, completedResponseBlock)
        }
        completedResponseBlock.initTask(deferred)
        return deferred
    }


    fun patchAsync(request: SlothRequest, start: CoroutineStart): Deferred<Any?> {
        val completedResponseBlock = CompletedResponseBlock(request)
        val deferred = GlobalScope.async(Dispatchers.Default, start) {
            fetchRequest(request, completedResponseBlock)
        }
        completedResponseBlock.initTask(deferred)
        return deferred
    }

    fun deleteAsync(request: SlothRequest, start: CoroutineStart): Deferred<Any?> {
        val completedResponseBlock = CompletedResponseBlock(request)
        val deferred = GlobalScope.async(Dispatchers.Default, start) {
            fetchRequest(request, completedResponseBlock)
        }
        completedResponseBlock.initTask(deferred)
        return deferred
    }

    /**
     * Runs on a Dispatchers.Default thread and blocks it while the call executes.
     */
    fun fetchRequest(request: SlothRequest, completedResponseBlock: CompletedResponseBlock) {
        val validRequest: Request = parse(request)
        // Replaced by the response code, or by -3 or -1 in the catch blocks, so the callbacks do
        // not see this 0.
        var code = 0 // 默认code
        var msg = "" // 默认msg
        val success = request.success
        val fail = request.failed
        val complete = request.completed
        val local = request.local
        var result: Any? = null
        var responseContentString = ""
        val cache = SlothClient.cache
        // Cached data is only a preview: after handing it to local, the method still makes the
        // network call, so local can fire before success for the same request.
        if (cache != null) {
            val cacheInfo = cache.get(request)
            if (cacheInfo != null) {
                val cls = request.cls
                if (cls != null) {
                    SlothLogger.log("fetchLocalRequest", cacheInfo);
                    // Compares simple names: a String target gets the cached text unchanged, and
                    // any other class is parsed from JSON with SlothGson.
                    if (cls.simpleName == String::class.java.simpleName) {
                        if (local != null) {
                            // Main-thread requests post to handler; otherwise local runs here on
                            // the worker thread, before the network call starts.
                            if (request.handler() == SlothHandleType.main) {
                                handler.post {
                                    local.invoke(
                                        LocalResponseBlock(request),
                                        cacheInfo
                                    )
                                }
                            } else {
                                local.invoke(LocalResponseBlock(request), cacheInfo)
                            }
                        }
                    } else {
                        val localObj: Any? = SlothGson.fromJson(cacheInfo, cls)
                        // If the JSON parse gives null, local is skipped for this request.
                        if (localObj != null && local != null) {
                            if (request.handler() == SlothHandleType.main) {
                                handler.post {
                                    local.invoke(
                                        LocalResponseBlock(request),
                                        localObj
                                    )
                                }
                            } else {
                                local.invoke(LocalResponseBlock(request), localObj)
                            }
                        }
                    }
                }
            }
        }
        val customClient = SlothHttpClient.customClient
        // A custom client on SlothHttpClient takes precedence over the default one.
        val httpClient: OkHttpClient =
            customClient?.httpClient ?: SlothHttpClient.httpClient
        var response: Response? = null
        try {
            // Logging comes after execute, so a request that throws here is not logged.
            response = httpClient.newCall(validRequest).execute()
            SlothLogger.printcUrl(request)
            SlothLogger.log("params", request.params());
            SlothLogger.log("headers", request.headers());
            code = response.code
            // isSuccessful covers 200 to 299, the same range the success branch below checks.
            if (response.isSuccessful) {
                val body: ResponseBody? = response.body
                if (body != null) {
                    // The body is read even when cls is null, so success can still receive the raw
                    // text.
                    responseContentString = body.string()
                    val cls: Class<*>? = request.cls
                    if (cls != null && responseContentString.length > 0) {
                        SlothLogger.log("fetchRequest", responseContentString);
                        // For a String target, result stays null and success later gets the raw
                        // text. A malformed body throws JsonSyntaxException, which turns a 200
                        // into code -1 and sends the request to failed.
                        if (cls.simpleName != String::class.java.simpleName) {
                            result = SlothGson.fromJson(responseContentString, cls)
                        }
                        val currentCache = SlothClient.cache
                        // The raw text is cached, not the parsed object, and only when the request
                        // sets cache; empty bodies are never stored because of the length check
                        // above.
                        if (currentCache != null && request.cache) {
                            currentCache.put(request, responseContentString)
                        }
                    }
                }
            } else {
                // For a non-2xx reply, code keeps the HTTP status (for example 500) while msg
                // becomes the generic server-error text; the body text is read but not passed to
                // failed.
                val body: ResponseBody? = response.body
                if (body != null) {
                    responseContentString = body.string()
                    msg = "服务器异常，请稍后再试！"
                }
            }
            response.close()
        } catch (e: IOException) {
            code = -3
            msg = "网络连接不可用，请稍后再试！"
        } catch (e: JsonSyntaxException) {
            code = -1
            msg = "服务器异常，请稍后再试！"
        } catch (e: Exception) {
            code = -1
            msg = "网络异常，请稍后再试！"
        }
        // completed runs on the worker thread, never posted, and before success or failed, which
        // may be posted and so run later.
        if (complete != null) {
            complete?.invoke(completedResponseBlock)
        }
        // Keys combine code and host: a 401 from host h looks up "401_h", and a connection failure
        // looks up "-3_h". The handler gets its own coroutine, so when it runs relative to the
        // callbacks below is not fixed.
        val codeHandler =
            SlothClient.codeHandlers[code.toString() + "_" + validRequest.url.host]
        if (codeHandler != null) {
            GlobalScope.launch {
                codeHandler.invoke(CodeHandlerBlock(), request)
            }
        }
        // Anything outside 200..299, including the negative codes from the catch blocks, goes to
        // failed.
        if ((code < 200) || (code > 299)) {
            if (fail != null) {
                if (request.handler() == SlothHandleType.main) {
                    handler.post {
                        fail.invoke(
                            FailedResponseBlock(request),
                            code,
                            msg
                        )
                    }
                } else {
                    fail.invoke(FailedResponseBlock(request), code, msg)
                }
            }
        } else {
            if (success != null) {
                // result is null when cls is null or String, or when Gson returned null; success
                // then receives the raw body string, which may be empty.
                if (result == null) {
                    if (request.handler() == SlothHandleType.main) {
                        handler.post {
                            success.invoke(
                                SuccessResponseBlock(request),
                                responseContentString
                            )
                        }
                    } else {
                        success.invoke(
                            SuccessResponseBlock(request),
                            responseContentString
                        )
                    }
                } else {
                    if (request.handler() == SlothHandleType.main) {
                        handler.post {
                            success.invoke(
                                SuccessResponseBlock(request),
                                result
                            )
                        }
                    } else {
                        success.invoke(
                            SuccessResponseBlock(request),
                            result
                        )
                    }
                }
            }
        }
    }

    /**
     * Builds the OkHttp Request: merges headers and params, places the params according to the
     * method, and sets a tag from the final URL.
     */
    private fun parse(requestEntity: SlothRequest): Request {
        val requestEntityBody: RequestBody
        val params = mutableMapOf<String, String>()
        val headers = mutableMapOf<String, String>()
        val attachments: ArrayList<SlothRequest.Attachment> = requestEntity.attachments
        val builder: Request.Builder = Request.Builder()
        var url: String = requestEntity.url()
        // Global fixed headers go in first, so per-request values with the same key override them;
        // params below follow the same rule.
        if (!SlothClient.fixHeaders.isEmpty()) {
            headers.putAll(SlothClient.fixHeaders)
        }
        if (!requestEntity.slothHeaders.isEmpty()) {
            headers.putAll(requestEntity.slothHeaders)
        }
        if (!SlothClient.fixParameters.isEmpty()) {
            params.putAll(SlothClient.fixParameters)
        }
        if (!requestEntity.slothParams.isEmpty()) {
            params.putAll(requestEntity.slothParams)
        }
        // addHeader appends rather than replaces, so a Cache-Control entry in the merged headers
        // is sent in addition to this one.
        builder.addHeader("Cache-Control", "no-cache")
        if (!headers.isEmpty()) {
            for (entry in headers.entries) {
                builder.addHeader(entry.key, entry.value)
            }
        }
        if (requestEntity.method() == SlothRequestType.GET) {
            if (!params.isEmpty()) {
                // GET puts the params in the query string and sends no body; this changed URL is
                // also what gets tagged below.
                url = url + "?" + SlothHttpUtils.getNameValuePair(params)
            }
        } else if (requestEntity?.method() == SlothRequestType.POST) {
            val jsonObject = requestEntity?.jsonObject()
            // Request.Builder.post returns the builder, never null, so a present JSON object both
            // becomes the body and skips the form branch; params and attachments are then not
            // sent. Only a null jsonObject reaches the form code.
            if ((jsonObject == null) ||
                (builder.post(
                    SlothGson.toJson(jsonObject)
                        .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                ) == null)
            ) {
                // No attachments gives a URL-encoded form body; any attachment switches to
                // multipart, with params as plain fields followed by one file part per attachment.
                if (attachments.size == 0) {
                    val formBuilder = FormBody.Builder()
                    for (entry in params.entries) {
                        formBuilder.add(entry.key, entry.value)
                    }
                    requestEntityBody = formBuilder.build()
                } else {
                    // This MultipartBody.Builder shadows the Request builder only inside this
                    // block; the post call after the if/else uses the outer Request builder again.
                    val builder = MultipartBody.Builder()
                    builder.setType(MultipartBody.FORM)
                    for (entry in params.entries) {
                        builder.addFormDataPart(entry.key, entry.value)
                    }
                    for (attachment in attachments) {
                        builder.addFormDataPart(
                            attachment.key,
                            attachment.filename,
                            attachment.body
                        )
                    }
                    requestEntityBody = builder.build()
                }
                builder.post(requestEntityBody)
            }
        } else if (requestEntity?.method() == SlothRequestType.PATCH) {
            val jsonObject = requestEntity?.jsonObject()
            // Same JSON-or-form choice as POST, applied with PATCH.
            if ((jsonObject == null) ||
                (builder.patch(
                    SlothGson.toJson(jsonObject)
                        .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                ) == null)
            ) {
                if (attachments.size == 0) {
                    val formBuilder = FormBody.Builder()
                    for (entry in params.entries) {
                        formBuilder.add(entry.key, entry.value)
                    }
                    requestEntityBody = formBuilder.build()
                } else {
                    val builder = MultipartBody.Builder()
                    builder.setType(MultipartBody.FORM)
                    for (entry in params.entries) {
                        builder.addFormDataPart(entry.key, entry.value)
                    }
                    for (attachment in attachments) {
                        builder.addFormDataPart(
                            attachment.key,
                            attachment.filename,
                            attachment.body
                        )
                    }
                    requestEntityBody = builder.build()
                }
                builder.patch(requestEntityBody)
            }
        } else if (requestEntity?.method() == SlothRequestType.DELETE) {
            val jsonObject = requestEntity?.jsonObject()
            // Same choice again for DELETE; with a null jsonObject, the form or multipart body is
            // sent with DELETE.
            if ((jsonObject == null) ||
                (builder.delete(
                    SlothGson.toJson(jsonObject)
                        .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
                ) == null)
            ) {
                if (attachments.size == 0) {
                    val formBuilder = FormBody.Builder()
                    for (entry in params.entries) {
                        formBuilder.add(entry.key, entry.value)
                    }
                    requestEntityBody = formBuilder.build()
                } else {
                    val builder = MultipartBody.Builder()
                    builder.setType(MultipartBody.FORM)
                    for (entry in params.entries) {
                        builder.addFormDataPart(entry.key, entry.value)
                    }
                    for (attachment in attachments) {
                        builder.addFormDataPart(
                            attachment.key,
                            attachment.filename,
                            attachment.body
                        )
                    }
                    requestEntityBody = builder.build()
                }
                builder.delete(requestEntityBody)
            }
        }
        // The tag is computed from the final URL, so for GET it includes the appended query. A
        // method() matching none of the four branches leaves the builder's default GET, with no
        // body and no params appended.
        builder.tag(SecurityMD5.ToMD5(url))
        builder.url(url)
        return builder.build()
    }

}
