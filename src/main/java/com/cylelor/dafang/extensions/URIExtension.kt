/*
 * Reads a query parameter, but for "d" it appends this URI's fragment to the value. The fragment
 * is kept encoded when the value's path is /custinfo/ and decoded otherwise.
 */
package com.cylelor.dafang.extensions

import android.net.Uri

fun Uri.queryParameter(name: String): String? {
    if (name == "d" && encodedFragment != null) {
        getQueryParameter("d")?.apply {
            val uri = Uri.parse(this)
            return if (uri.path == "/custinfo/") {
                this + "#" + encodedFragment
            } else {
                this + "#" + fragment
            }
        }
    }

    return getQueryParameter(name)
}
