/*
 * Hands the URL string from JavaScript, including null, wrapped in CbSaveURLToLocal, straight to
 * saveCallback on the calling thread under the nativeFileSave alias.
 */
package com.cylelor.crm.mobile.webviews

import android.webkit.JavascriptInterface
import com.cylelor.crm.mobile.webviews.capabilities.CbSaveURLToLocal

class JSFileSaveMapping() : Mapping {
    override fun alias(): String = "nativeFileSave"

    var saveCallback: ((CbSaveURLToLocal) -> Unit)? = null

    @Suppress("unused")
    @JavascriptInterface
    fun save(url: String?) {
        val callback = saveCallback
        if (callback != null) {
            callback(CbSaveURLToLocal(url))
        }
    }
}
