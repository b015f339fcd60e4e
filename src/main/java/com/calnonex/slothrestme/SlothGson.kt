/*
 * Wraps one shared Gson instance; fromJson returns null for empty input instead of parsing it.
 */
package com.calnonex.slothrestme

import android.text.TextUtils

import com.google.gson.Gson

object SlothGson {
    private val Gs = Gson()

    fun <T> fromJson(srcStr: String, cls: Class<T>): T? {
        if (TextUtils.isEmpty(srcStr)) return null
        return Gs.fromJson(srcStr, cls)
    }

    fun toJson(`object`: Any): String {
        return Gs.toJson(`object`)
    }

}
