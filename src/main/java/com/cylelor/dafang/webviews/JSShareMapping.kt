/*
 * Forwards the raw JSON string from the page's show call, unparsed and possibly null, to
 * shareCallback as a CbShowShare, on the calling thread without posting.
 */
package com.cylelor.dafang.webviews

import android.webkit.JavascriptInterface
import com.cylelor.dafang.webviews.capabilities.CbShowShare

class JSShareMapping : Mapping {
    var shareCallback: ((CbShowShare) -> Unit)? = null

    @JavascriptInterface
    fun show(json: String?) {
        shareCallback.let {
            it?.invoke(CbShowShare(json))
        }
    }

    override fun alias(): String {
        return "nativeShare"
    }
}
