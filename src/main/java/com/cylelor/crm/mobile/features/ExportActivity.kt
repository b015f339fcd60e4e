/*
 * Handles a VIEW intent link. It turns the link's query parameters w, d and t into a redirect URL
 * stored in MyPreference.redrectUrl. It then routes to that URL if a user is stored, or to the
 * splash module if not. It has no layout and finishes itself at once for any intent action.
 */
package com.cylelor.crm.mobile.features

import android.content.Intent
import android.os.Bundle
import com.cylelor.crm.mobile.baseutils.BaseActivity
import com.cylelor.crm.mobile.extensions.queryParameter
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.persistent.MyPreference
import com.cylelor.crm.mobile.utils.RouterUtil
import com.cylelor.crm.mobile.utils.analysis.AnalyzeScene

@AnalyzeScene("/modules/cylelor/export")
class ExportActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.action == Intent.ACTION_VIEW) {
            intent.data?.run {
                queryParameter("w")?.run {
                    // If w is "1", d becomes a web module URL, with t added when present; any
                    // other w makes d a native module URL. For example, ?w=1&d=/a&t=b gives
                    // webModuleURL("/a", "b"), and ?w=0&d=/a gives nativeModuleURL("/a").
                    if (this == "1") {
                        queryParameter("d")?.run {
                            val t = queryParameter("t")
                            if (t != null) {
                                MyPreference.redrectUrl = RestConstants.webModuleURL(this, t)
                            } else {
                                MyPreference.redrectUrl = RestConstants.webModuleURL(this)
                            }
                        }
                    } else {
                        queryParameter("d")?.run {
                            MyPreference.redrectUrl = RestConstants.nativeModuleURL(this)
                        }
                    }
                } ?: queryParameter("d")?.run {
                    MyPreference.redrectUrl = RestConstants.nativeModuleURL(this)
                }

            }
            // For a stored user the redirect is used right away and then cleared, so it is
            // followed only once; otherwise it is left set when going to splash.
            if (MyPreference.user != null) {
                RouterUtil.go(MyPreference.redrectUrl, this)
                MyPreference.redrectUrl = null
            } else {
                RouterUtil.go(RestConstants.nativeModuleURL("/activity/splash"), this)
            }
        }
        finish()
    }

}
