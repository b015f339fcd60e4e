/*
 * Builds a form-style query string, for example {"a b": "1&2"} gives a+b=1%262.
 */
package com.calnonex.slothrestme

import java.net.URLEncoder

object SlothHttpUtils {

    /**
     * k1=v1&k2=v2，键和值都做 UTF-8 URL 编码
     */
    fun getNameValuePair(params: Map<String, String>): String =
        params.entries.joinToString("&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
        }
}
