/*
 * Shows a tab whose web view loads the page given by the "redirect" query parameter of the tab's
 * direct URI, and turns web view events into loading and error UI. buildView reads the activity
 * params from the launching intent, then registers every callback before calling loadUrl. A 401
 * error opens the login screen. Other errors and timeouts show a retry view that reloads the page.
 * Start-activity requests are routed with the stored params.
 */
package com.cylelor.dafang.features

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseTabFragment
import com.cylelor.dafang.extensions.queryParameter
import com.cylelor.dafang.utils.RouterUtil
import kotlinx.android.synthetic.main.fragment_tab_dynamic.*

class WebViewFragment : BaseTabFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    = inflater.inflate( R.layout.fragment_tab_dynamic, null )

    override fun isDarkStatusBar(): Boolean {
        return true
    }

    private var params: String? = null

    override fun buildView() {
        // Read before the callbacks are set up so the start-activity callback can pass them on;
        // stays null when there is no activity or extra.
        params = activity?.intent?.getStringExtra("activity_params")
        tab?.apply{
            showLoading(true)
            val uri = Uri.parse(direct)
            fex_webview.registerErrorCallback {
                // An unauthorized load goes to login rather than the retry view, so reloading is
                // never offered for it.
                if (code == "401") {
                    RouterUtil.gotoLogin(activity)
                } else {
                    showError(true, R.id.fex_error) {
                        showLoading(true)
                        fex_webview.reload()
                    }
                }
            }
            fex_webview.registerTimeoutCallback {
                showError(true, R.id.fex_error) {
                    showLoading(true)
                    fex_webview.reload()
                }
            }
            fex_webview.setLoadFinishCallback {
                showLoading(false)
                // The error view is hidden only when the finished load reports no error, so a
                // failed load keeps its retry view.
                if (!error)
                    showError(false, R.id.fex_error)
            }
            fex_webview.registerLoadingCallback {
                showLoading(show)
            }
            fex_webview.registerStartActivityCallback {
                RouterUtil.go(url, activity, params)
            }
            //加载 redirect 参数指向的页面
            fex_webview.loadUrl(uri.queryParameter("redirect"))
        }
    }

    companion object {
        const val MODULE = "/web/dynamic"
    }

    override fun getFragmentTag() = MODULE
}
