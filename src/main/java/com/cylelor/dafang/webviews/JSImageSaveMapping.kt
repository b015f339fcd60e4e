/*
 * Lets page script pass image data to save; it is wrapped, null included, in a CbSaveImageToLocal
 * and passed to saveCallback on the calling thread.
 */
package com.cylelor.dafang.webviews

import android.webkit.JavascriptInterface
import com.cylelor.dafang.webviews.capabilities.CbSaveImageToLocal

class JSImageSaveMapping : Mapping {
    var saveCallback: ((CbSaveImageToLocal) -> Unit)? = null

    @JavascriptInterface
    fun save(data: String?) {
        saveCallback?.invoke(CbSaveImageToLocal(data))
    }

    override fun alias(): String {
        return "nativeImageSave"
    }
}
