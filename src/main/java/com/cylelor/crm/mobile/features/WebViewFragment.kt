/*
 * Shows a web page as a tab. buildView connects the fex_webview callbacks to the fragment's
 * loading and error overlays and to RouterUtil, and only then loads the page. Errors and timeouts
 * both lead to a retry overlay that reloads the view, except a 401 error, which routes to login.
 */
package com.cylelor.crm.mobile.features

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.baseutils.BaseTabFragment
import com.cylelor.crm.mobile.extensions.queryParameter
import com.cylelor.crm.mobile.utils.RouterUtil
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import kotlinx.android.synthetic.main.fragment_tab_dynamic.view.*

class WebViewFragment : BaseTabFragment() {

    private var params: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tab_dynamic, null)
    }

    override fun getFragmentTag(): String {
        return MODULE
    }

    override fun isDarkStatusBar(): Boolean {
        return true
    }

    override fun buildView() {
        params = activity?.intent?.getStringExtra("activity_params")

        // With no tab set, nothing is registered or loaded and no spinner is shown.
        tab?.let {
            // The spinner stays until the load-finish callback or the page's loading callback
            // clears it.
            showLoading(true)
            val dest = Uri.parse(it.direct)

            view!!.fex_webview.registerErrorCallback {
                // 401 means the session expired, so send the user back to login
                if (it.code == "401"){
                    RouterUtil.gotoLogin(getActivity())
                }else {
                    showError(true, R.id.fex_error) {
                        showLoading(true)
                        view!!.fex_webview.reload()
                    }
                }
            }
            view!!.fex_webview.registerTimeoutCallback {
                showError(true, R.id.fex_error) {
                    showLoading(true)
                    view!!.fex_webview.reload()
                }
            }
            view!!.fex_webview.setLoadFinishCallback{
                showLoading(false)
                // The error flag is compared with false, so a null flag leaves the error overlay
                // as it is.
                if (it.error == false) showError(false, R.id.fex_error)
            }

            view!!.fex_webview.registerLoadingCallback{
                showLoading(it.show)
            }

            // Pages open native screens through RouterUtil, passing their own url and params.
            view!!.fex_webview.registerStartActivityCallback{
                RouterUtil.go(it.url, getActivity(), it.params)
            }

            view!!.fex_webview.apply {
                // the actual page address is carried in the tab's "redirect" query parameter
                val url = dest.queryParameter("redirect")
                loadUrl(url)
                // The same url is also reported to Sensors analytics.
                SensorsDataAutoTrackHelper.loadUrl2(this, url)
            }
        }
    }

    companion object {
        const val MODULE = "/web/dynamic"
    }
}
