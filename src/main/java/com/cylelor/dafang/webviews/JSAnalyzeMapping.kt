package com.cylelor.dafang.webviews

import android.content.Context
import android.webkit.JavascriptInterface

import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.networks.models.Batch
import com.cylelor.dafang.utils.analysis.AnalyzeUtils

import org.json.JSONObject

/**
 * Queues a page analytics event on a copy of the hosting BaseActivity's batch. Does nothing if
 * the context is not a BaseActivity or it has no batch.
 */
class JSAnalyzeMapping(val context: Context) : Mapping {
    @JavascriptInterface
    fun analyze(json: String?) {
        json?.let {
            val obj = JSONObject(it)
            val eventId = obj.optString("eventId")
            val reqContent = obj.optString("reqContent")
            (context as? BaseActivity)?.let { base ->
                Batch.copy(base.batch)?.let { batch ->
                    batch.eventId = eventId
                    batch.reqContent = reqContent
                    AnalyzeUtils.instance.onEvent(batch)
                }
            }
        }
    }

    override fun alias(): String = "nativeAnalyze"
}
