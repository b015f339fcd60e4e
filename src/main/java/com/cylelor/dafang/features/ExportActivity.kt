/*
 * Handles ACTION_VIEW deep links without showing any UI. It turns the link's query parameters into
 * a redirect URL stored in MyPreference.redrectUrl. A logged-in user is routed there at once and
 * the stored value is cleared. Otherwise the splash route opens and the value stays stored. Every
 * intent ends in finish(), including ones with other actions.
 */
package com.cylelor.dafang.features

import android.content.Intent
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.extensions.queryParameter
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.persistent.MyPreference
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.analysis.AnalyzeScene

@Route(path = RouterUtil.ROUTER_ACTIVITY_EXPORT)
@AnalyzeScene("/modules/cylelor/export")
class ExportActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Intent.ACTION_VIEW == getIntent().action) {
            getIntent().data?.run {
                // "w" == "1" selects a web module, otherwise "d" is a native module path
                queryParameter("w")?.let {
                    if (it == "1") {
                        // For example, ?w=1&d=/x&t=y gives webModuleURL("/x", "y"), and without t
                        // it gives webModuleURL("/x"). If d is missing, redrectUrl keeps its
                        // earlier value.
                        queryParameter("d")?.let { d ->
                            queryParameter("t")?.let { t ->
                                MyPreference.redrectUrl = RestConstants.webModuleURL(d, t)
                            } ?: run {
                                MyPreference.redrectUrl = RestConstants.webModuleURL(d)
                            }
                        }
                    } else {
                        queryParameter("d")?.let { d ->
                            MyPreference.redrectUrl = RestConstants.nativeModuleURL(d)
                        }
                    }
                } ?: run {
                    // A link without w is treated as native, so ?d=/x gives nativeModuleURL("/x").
                    queryParameter("d")?.let {
                        MyPreference.redrectUrl = RestConstants.nativeModuleURL(it)
                    }
                }
            }
            if (MyPreference.getUser() != null) {
                RouterUtil.go(MyPreference.redrectUrl, this)
                // Clearing after routing keeps the same link from being followed again later.
                MyPreference.redrectUrl = null
            } else {
                // Without a user, redrectUrl is left set rather than cleared.
                RouterUtil.go(RestConstants.nativeModuleURL("/activity/splash"), this)
            }
        }
        finish()
    }
}
