/*
 * Logout confirmation dialog. Confirm logs a logout analytics event when the host is a
 * BaseActivity with a batch, then routes to login and dismisses. Cancel only dismisses. All setup
 * happens in onCreateView through the dialog's window, and nothing is returned when there is no
 * dialog or window.
 */
package com.cylelor.dafang.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.fragment.app.DialogFragment

import com.cylelor.dafang.MyApp
import com.cylelor.dafang.R
import com.cylelor.dafang.extensions.getWidthPixels
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.networks.models.Batch
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.analysis.AnalyzeUtils

/**
 * 登出Dialog
 */
class ExitDialog : DialogFragment() {

    private var dialogView: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Neither back nor an outside touch closes it, so only the two buttons can.
        dialog?.let {
            it.setCancelable(false)
            it.setCanceledOnTouchOutside(false)
            val window = it.window
            window?.let { win ->
                win.requestFeature(Window.FEATURE_NO_TITLE)
                // The content view supplies layout params, but the view is not attached here; the
                // fragment attaches the returned view.
                val view = inflater.inflate(
                    R.layout.widget_view_exit_dialog,
                    win.findViewById<ViewGroup>(android.R.id.content),
                    false
                )
                dialogView = view
                view.findViewById<View>(R.id.dialog_exit_ok).setOnClickListener {
                    // Clicks that arrive after the fragment is detached are ignored.
                    if (isAdded) {
                        val context = context
                        if (context is BaseActivity) {
                            val batch = context.getBatch()
                            if (batch != null) {
                                // The event comes from Batch.copy of the activity's batch with
                                // eventId set to logout; a null result from copy is passed on
                                // unchanged.
                                AnalyzeUtils.instance.onEvent(Batch.copy(batch)?.apply {
                                    eventId = "logout"
                                })
                            }
                        }
                        RouterUtil.gotoLogin(it.context)
                        // dismissAllowingStateLoss does not throw when the host state has already
                        // been saved.
                        dismissAllowingStateLoss()
                    }
                }
                view.findViewById<View>(R.id.dialog_exit_cancel).setOnClickListener {
                    if (isAdded) {
                        dismissAllowingStateLoss()
                    }
                }
                win.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                if (context != null) {
                    // Width is the screen width minus dimen_104, so a 1080 px screen and a 200 px
                    // dimension give 880 px; height wraps the content.
                    win.setLayout(
                        MyApp.instance.getWidthPixels() - resources.getDimension(R.dimen.dimen_104).toInt(),
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
                return view
            }
        }
        return null
    }
}
