/*
 * Gives page scripts string key-value storage backed by MyPreference through get, set and remove.
 */
package com.cylelor.crm.mobile.webviews

import android.webkit.JavascriptInterface

import com.cylelor.crm.mobile.persistent.MyPreference

import org.json.JSONObject

class JSStorageMapping: Mapping {
    override fun alias(): String {
        return "nativeStorage"
    }

    /**
     * 获取本地存储
     */
    @JavascriptInterface
    fun get(key:String?) = if (key != null) MyPreference.get(key) else ""

    /**
     * 设置本地存储
     */
    @JavascriptInterface
    fun set(json:String?) {
        json?.let {
            try {
                // Expects an object like {"key":"k","value":"v"}. An empty or missing key skips
                // the save, a missing value is stored as "", and invalid JSON is ignored.
                JSONObject(json).let {
                    val keyStr = it.optString("key")
                    val valueStr = it.optString("value")
                    if(keyStr.isNotEmpty()) MyPreference.save(keyStr, valueStr)
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * 删除本地存储
     */
    @JavascriptInterface
    fun remove(key: String?) {
        key?.let { MyPreference.remove(it) }
    }
}
