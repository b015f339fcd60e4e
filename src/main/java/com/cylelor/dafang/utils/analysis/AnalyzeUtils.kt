/*
 * Records screen visits and custom events as Batch objects and uploads them in bulk. Activity
 * hooks create a batch for an AnalyzeScene-annotated activity on start, stamp its time on resume,
 * add visible time on pause and queue it on finish, while recordEvent queues a tagged copy. Queued
 * batches sit in one lock-guarded list. Creating the singleton starts flushAnalyze, which each
 * minute posts a snapshot when a user is stored, drops the sent items on a non-error reply and
 * schedules itself again.
 */
package com.cylelor.dafang.utils.analysis

import android.net.Uri
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.models.Batch
import com.cylelor.dafang.networks.responses.RespBasic
import com.cylelor.dafang.persistent.MyPreference
import com.calnonex.slothrestme.SlothGson
import com.calnonex.slothrestme.SlothHandleType
import com.calnonex.slothrestme.SlothString
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Queue of pending batches; every access goes through the lock. Creating the instance starts the
 * upload loop (see init).
 */
class AnalyzeUtils private constructor() {

    /**
     * Pending batches: onEvent appends to them, and flushAnalyze copies and trims them.
     */
    private val upload = mutableListOf<Batch>()

    private val lock = ReentrantReadWriteLock()

    @Throws(UnsupportedEncodingException::class)
    fun onActivityStart(activity: BaseActivity) {

        var sceneId: String? = null
        var param: String? = null

        val scene: AnalyzeScene? = activity::class.java.getAnnotation(AnalyzeScene::class.java)
        if (scene != null) {
            // For the webview scene, the id comes from the direct_url extra: the fragment up to
            // '?', or the path when there is no fragment, so a fragment /a/b?x=1 gives /a/b.
            // Without the extra, no batch is created.
            sceneId = if (scene.value == "/features/activity/webview") {
                val url = activity.intent.getStringExtra("direct_url")
                if (url != null) {
                    val uri = Uri.parse(url)
                    var fragment: String? = uri.fragment
                    if (fragment != null) {
                        if (fragment.contains("?")) {
                            fragment = fragment.substring(0, fragment.indexOf('?'))
                        }
                    } else {
                        fragment = uri.path
                    }
                    fragment
                } else {
                    null
                }
            } else {
                scene.value
            }
            if (scene.value == "/features/activity/webview") {
                param = activity.intent.getStringExtra("navigation_title")
            }
        }

        if (sceneId != null) {
            activity.batch = Batch(sceneId).apply {
                parentScene = activity.parent()
            }
        }

        // The navigation title is URL-encoded and appended after a dash, so scene /a/b with title
        // My Page becomes /a/b-My+Page.
        if (param != null) {
            Batch.copy(activity.batch)?.apply {
                this.sceneId += "-${URLEncoder.encode(param, "utf-8")}"
                activity.batch = this
            }
        }
    }

    /**
     * Resume stamps the start time and pause adds the elapsed time to keepTime; resuming at 1000
     * ms and pausing at 4000 ms adds 3000.
     */
    fun onActivityResume(activity: BaseActivity) {
        activity.batch?.run {
            sceneReqTime = System.currentTimeMillis()
            activity.batch = this
        }
    }

    fun onActivityPause(activity: BaseActivity) {
        activity.batch?.run {
            val time = System.currentTimeMillis() - sceneReqTime
            keepTime += time
            // Resetting the stamp keeps a later pause or recordEvent from counting the same
            // interval twice.
            sceneReqTime = System.currentTimeMillis()
            activity.batch = this
        }
    }

    fun onActivityFinish(activity: BaseActivity) {
        onEvent(activity.batch)
    }

    fun recordEvent(eventId: String, reqContent: String, activity: BaseActivity? = null) {

        var batch: Batch? = null
        // Folds the elapsed time into the activity's batch first, as pause does, so the queued
        // copy carries the current keepTime. With no activity or batch, a fresh Batch is used.
        activity?.run {
            batch = this.batch?.apply {
                val time = System.currentTimeMillis() - sceneReqTime
                keepTime += time
                sceneReqTime = System.currentTimeMillis()
                this@run.batch = this
            }
        }

        if (batch == null) {
            batch = Batch()
        }
        batch?.run {
            sceneReqTime = System.currentTimeMillis()
            // The event fields are set on what Batch.copy returns, and that object is the one
            // queued.
            batch = Batch.copy(this)?.apply {
                this.eventId = eventId
                this.reqContent = reqContent
            }
            onEvent(batch)
        }
    }

    fun onEvent(batch: Batch?) {
        if (batch == null) return
        lock.write {
            upload.add(batch)
        }
    }

    /**
     * Unlike recordEvent, this tags and queues the passed object itself.
     */
    fun onEvent(batch: Batch?, eventId: String) {
        batch?.apply {
            this.eventId = eventId
            onEvent(batch)
        }
    }

    // Uploads the pending batches once a minute and schedules the next run.
    suspend fun flushAnalyze() {
        // Returns at once; the coroutine waits 60 000 ms, and each exit below calls flushAnalyze
        // again.
        GlobalScope.launch {
            delay(1000 * 60)
            if (upload.size == 0) {
                GlobalScope.launch {
                    flushAnalyze()
                }
                return@launch
            }
            // Without a stored user, the queue is kept and retried next cycle.
            if (MyPreference.getUser() == null) {
                flushAnalyze()
                return@launch
            }

            // Takes a snapshot under the read lock, so batches added during the request stay
            // queued.
            val list = mutableListOf<Batch>()
            lock.read {
                list.addAll(upload)
            }

            list.run {
                SlothString.request(RestConstants.BATCH)
                        .jsonObject(this)
                        .onSuccess(RespBasic::class.java) {
                            if (!it.error()) {
                                lock.write {
                                    // If batches arrived during the request, only the sent ones
                                    // are removed (5 sent and 2 added leaves the 2); otherwise the
                                    // list is cleared. An error reply keeps everything.
                                    if (upload.size > list.size) {
                                        upload.removeAll(list)
                                    } else {
                                        upload.clear()
                                    }
                                }

                                list.clear()
                            }
                        }
                        .onCompleted {
                            GlobalScope.launch {
                                flushAnalyze()
                            }
                        }
                        .post(SlothHandleType.background)
            }
        }
    }

    fun getBatch(batch: Batch?): String? {
        if (batch == null) return null
        return SlothGson.toJson(batch)
    }

    /**
     * Runs once, since the private constructor is called only for the companion's instance.
     */
    init {
        GlobalScope.launch {
            flushAnalyze()
        }
    }

    companion object {
        @JvmField
        val instance = AnalyzeUtils()

        fun getInstance() = instance
    }
}
