/*
 * Wraps the data string from JavaScript, including null, in CbSaveImageToLocal and passes it
 * directly to saveCallback on the calling thread, under the nativeImageSave alias.
 */
package com.cylelor.crm.mobile.webviews

import android.webkit.JavascriptInterface
import com.cylelor.crm.mobile.webviews.capabilities.CbSaveImageToLocal

class JSImageSaveMapping() : Mapping {
    override fun alias(): String = "nativeImageSave"

    var saveCallback: ((CbSaveImageToLocal) -> Unit)? = null

    @Suppress("unused")
    @JavascriptInterface
    fun save(data: String?) {
        val callback = saveCallback
        if (callback != null) {
            callback(CbSaveImageToLocal(data))
        }
    }
}
