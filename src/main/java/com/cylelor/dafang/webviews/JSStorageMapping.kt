/*
 * Lets page JavaScript save, read and delete string values by key through the @JavascriptInterface
 * methods, each passing straight to MyPreference; alias reports the name nativeStorage.
 */
package com.cylelor.dafang.webviews

import android.webkit.JavascriptInterface

import com.cylelor.dafang.persistent.MyPreference

import org.json.JSONObject

class JSStorageMapping : Mapping {
    override fun alias(): String {
        return "nativeStorage"
    }

    /**
     * 传递过来的json
     * {
     *      key: "",
     *      value: ""
     * }
     */
    @JavascriptInterface
    fun set(json: String?) {
        if (json != null) {
            try {
                val obj = JSONObject(json)
                val k = obj.optString("key")
                val v = obj.optString("value")
                // optString returns "" for a missing field, so JSON without a key is skipped,
                // while a missing value is saved as an empty string; malformed JSON is silently
                // dropped.
                if (k.isNotEmpty()) {
                    MyPreference.save(k, v)
                }
            } catch (e: Exception) {

            }
        }
    }

    // 输入为key，返回为字符串类型的值。
    @JavascriptInterface
    fun get(key: String?): String {
        if (key != null) {
            return MyPreference.get(key)
        }
        return ""
    }

    @JavascriptInterface
    fun remove(key: String?) {
        if (key != null) {
            MyPreference.remove(key)
        }
    }
}
