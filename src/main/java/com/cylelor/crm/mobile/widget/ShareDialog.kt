/*
 * Presents a bottom-anchored share sheet with a cancel button and two share targets. Taps on the
 * share buttons are reported to a caller-supplied callback as a ShareClickBlock carrying a type
 * code. The callback is read at click time, so setBlock may be called before or after the dialog
 * is shown. Only the cancel button dismisses the dialog itself. Unlike the progress dialog, the
 * back key and outside taps close it.
 */
package com.cylelor.crm.mobile.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.cylelor.crm.mobile.MyApp
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.extensions.getWidthPixels
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper

class ShareDialog : DialogFragment() {

    /**
     * While this is null, taps on the share buttons do nothing except analytics tracking.
     */
    private var block: ((ShareClickBlock) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returns no view if there is no Dialog or Window.
        val window = dialog?.apply {
            setCancelable(true)
            setCanceledOnTouchOutside(true)
        }?.window ?: return null
        // Applies the enter and exit animation style to the window attributes.
        window.attributes?.run { windowAnimations = R.style.CustomPopupWindowTheme }
        val view = inflater.inflate(R.layout.widget_view_share_dialog, window.findViewById<ViewGroup>(android.R.id.content), false)
        view.findViewById<View>(R.id.share_cancel).setOnClickListener {
            // The state-loss variant avoids an exception when cancel is tapped after the host has
            // saved its state.
            dismissAllowingStateLoss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        view.findViewById<View>(R.id.share_friend).setOnClickListener {
            // Code 0 is sent for the friend button and 1 for the group button. The sheet stays
            // open, so closing it after sharing is up to the callback.
            block?.invoke(ShareClickBlock(0))
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        view.findViewById<View>(R.id.share_group).setOnClickListener {
            block?.invoke(ShareClickBlock(1))
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        window.run {
            setGravity(Gravity.BOTTOM)
            // A transparent window background lets the layout's own background show. The width is
            // set to the full screen width so the sheet spans edge to edge at the bottom.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            this@ShareDialog.context?.run {
                setLayout(getWidthPixels(MyApp.instance), ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }

        return view
    }

    /**
     * Carries the integer code of the tapped share target to the callback.
     */
    class ShareClickBlock(val type: Int)

    fun setBlock(block: (ShareClickBlock) -> Unit) {
        this.block = block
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

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }
}
