/*
 * A dialog that offers two transfer choices and a cancel button, and cannot be closed with back or
 * an outside tap. A tap on either choice sends a ClickBlock with id "0" or "1" to the callback
 * stored by setClickBlock and then closes the dialog. Cancel only closes it. onCreateView builds
 * the window: no title, a transparent background and a width just under the screen width. The
 * callback is a plain field that is not saved in state, so after the fragment is recreated it is
 * null and the choices only close the dialog.
 */
package com.cylelor.crm.mobile.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.cylelor.crm.mobile.MyApp
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.extensions.getWidthPixels
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper

class ImTransferDialog : DialogFragment() {
    /**
     * Holds which choice was tapped: "0" for the dialog_im_transfer_95571 view and "1" for
     * dialog_im_transfer_tg.
     */
    class ClickBlock(val id: String)

    /**
     * Stays null until setClickBlock runs, and it is called with ?., so taps made before that only
     * close the dialog.
     */
    private var clickListener: ((ClickBlock) -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With both flags off, only the three buttons can close the dialog.
        dialog?.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }

        // Returns null, and so builds no content view, when there is no dialog or no window.
        return dialog?.window?.let {
            // requestFeature has to run before any content is added to the window, which is why it
            // comes first.
            it.requestFeature(Window.FEATURE_NO_TITLE)
            // The content frame is passed only to supply layout params; attachToRoot is false
            // because the returned view is attached by the DialogFragment.
            val cv = inflater.inflate(R.layout.widget_view_im_transfer_dialog, it.findViewById(android.R.id.content), false)

            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            if (context != null) {
                // Width example: on a 1080 px wide screen with dimen_104 at 312 px, the width is
                // 1080 - 312 = 768 px. toInt drops the fraction.
                it.setLayout(MyApp.getInstance().getWidthPixels() - resources.getDimension(R.dimen.dimen_104).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            }

            cv.findViewById<View>(R.id.dialog_im_transfer_95571).setOnClickListener { v ->
                clickListener?.invoke(ClickBlock("0"))
                // dismissAllowingStateLoss avoids an IllegalStateException if a tap lands after
                // the state has been saved.
                dismissAllowingStateLoss()
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }

            cv.findViewById<View>(R.id.dialog_im_transfer_tg).setOnClickListener { v ->
                clickListener?.invoke(ClickBlock("1"))
                dismissAllowingStateLoss()
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }

            cv.findViewById<View>(R.id.dialog_im_transfer_cancel).setOnClickListener { v ->
                dismissAllowingStateLoss()
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }

            cv
        }
    }

    /**
     * Replaces any earlier callback; only the last one set is called.
     */
    fun setClickBlock(block: (ClickBlock) -> Unit) {
        clickListener = block
    }

    /**
     * This and the lifecycle overrides below pass each event to the analytics helper after the
     * normal handling.
     */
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
