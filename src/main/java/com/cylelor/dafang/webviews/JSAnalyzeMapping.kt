package com.cylelor.dafang.webviews

import android.content.Context
import android.webkit.JavascriptInterface

import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.utils.analysis.AnalyzeUtils

import org.json.JSONObject

/**
 * Records a page analytics event into the hosting BaseActivity's batch. Does nothing if the
 * context is not a BaseActivity or it has no batch.
 */
class JSAnalyzeMapping(val context: Context) : Mapping {
    @JavascriptInterface
    fun analyze(json: String?) {
        json?.let {
            val obj = JSONObject(it)
            val eventId = obj.optString("eventId")
            val reqContent = obj.optString("reqContent")
            (context as? BaseActivity)?.let { base ->
                base.batch?.let { batch ->
                    batch.eventId = eventId
                    batch.reqContent = reqContent
                    AnalyzeUtils.instance.onEvent(batch)
                }
            }
        }
    }

    override fun alias(): String = "nativeAnalyze"
}
