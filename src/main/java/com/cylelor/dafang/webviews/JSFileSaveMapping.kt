/*
 * Lets page script hand a URL to save; it is wrapped, null included, in a CbSaveURLToLocal and
 * passed to saveCallback when one is set.
 */
package com.cylelor.dafang.webviews

import android.webkit.JavascriptInterface
import com.cylelor.dafang.webviews.capabilities.CbSaveURLToLocal

class JSFileSaveMapping : Mapping {
    var saveCallback: ((CbSaveURLToLocal) -> Unit)? = null

    @JavascriptInterface
    fun save(url: String?) {
        saveCallback?.invoke(CbSaveURLToLocal(url))
    }

    override fun alias(): String {
        return "nativeFileSave"
    }
}
