/*
 * Non-cancelable confirmation dialog with OK and cancel buttons. OK sends a Batch.copy of the
 * hosting BaseActivity's batch with eventId "logout" through AnalyzeUtils, routes to the login
 * screen, then dismisses; cancel only dismisses. Once the fragment is no longer added, both
 * handlers skip their action and only track the click. The window has no title and a transparent
 * background, and is sized to screen width minus a fixed margin, with wrap-content height.
 */
package com.cylelor.crm.mobile.widget

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.cylelor.crm.mobile.MyApp
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.baseutils.BaseActivity
import com.cylelor.crm.mobile.extensions.getWidthPixels
import com.cylelor.crm.mobile.networks.models.Batch
import com.cylelor.crm.mobile.utils.RouterUtil
import com.cylelor.crm.mobile.utils.analysis.AnalyzeUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper

class ExitDialog : DialogFragment() {
    private var vv: View? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // No Dialog or no window means no view: the method returns null before any setup.
        val dialog = dialog ?: return null
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val window = dialog.window ?: return null
        // requestFeature has to run before the window gets its content, which is why it comes
        // ahead of the inflate and the return of the view.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        vv = inflater.inflate(R.layout.widget_view_exit_dialog, window.findViewById<ViewGroup>(android.R.id.content), false)

        vv?.findViewById<View>(R.id.dialog_exit_ok)?.setOnClickListener {
            if (isAdded) {
                val activity = context
                if (activity is BaseActivity) {
                    val batch = activity.batch
                    if (batch != null) {
                        // Batch.copy can return null, so the eventId is set and the event sent
                        // through a nullable reference.
                        val batch1 = Batch.copy(batch)
                        batch1?.eventId = "logout"
                        AnalyzeUtils.instance.onEvent(batch1)
                    }
                }
                RouterUtil.gotoLogin(it.context)
                dismissAllowingStateLoss()
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        vv?.findViewById<View>(R.id.dialog_exit_cancel)?.setOnClickListener {
            if (isAdded) {
                dismissAllowingStateLoss()
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        // ColorDrawable(0) is fully transparent, so only the inflated layout's own background
        // shows.
        window.setBackgroundDrawable(ColorDrawable(0))
        context?.let {
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT; width is screen width from MyApp minus
            // the dimen_104 resource, e.g. 1080 px minus 104 px gives 976 px if that dimen
            // resolves to 104 px.
            window.setLayout(MyApp.instance.getWidthPixels() - resources.getDimension(R.dimen.dimen_104).toInt(), -2)
        }
        return vv
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    override fun onPause() {
        super.onPause()
        FragmentTrackHelper.trackFragmentPause(this)
    }

    override fun onResume() {
        super.onResume()
        FragmentTrackHelper.trackFragmentResume(this)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        FragmentTrackHelper.onFragmentViewCreated(this, view, bundle)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }
}
