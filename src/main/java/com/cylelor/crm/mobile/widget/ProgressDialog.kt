/*
 * Shows a fixed, non-cancelable progress dialog whose bar and percentage labels are driven by
 * setContent. The value passed to setContent is kept in a field so that it is applied both to a
 * view that already exists and to one created later in onCreateView. The window is transparent and
 * spans the screen width minus a fixed margin. The labels stay hidden until setContent runs after
 * the bar has a measured width. Lifecycle callbacks are forwarded to the analytics tracking
 * helper.
 */
package com.cylelor.crm.mobile.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.cylelor.crm.mobile.MyApp
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.extensions.dimen
import com.cylelor.crm.mobile.extensions.getWidthPixels
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper

class ProgressDialog : DialogFragment() {

    /**
     * Last progress value given to setContent. It is read as a percentage when placing the labels,
     * and it is reapplied to the bar when the view is created.
     */
    private var content: Int = 0
    private var vv: View? = null
    private var indeterminate: View? = null
    private var text: AppCompatTextView? = null
    private var textContainer: View? = null
    private var progressBar: ProgressBar? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Returns no view when no Dialog is attached. The back key and outside taps cannot close
        // the dialog.
        val dialog = dialog ?: return null
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val window = dialog.window ?: return null
        // requestFeature must run before the window receives content. Calling it after the view is
        // added would throw.
        window.requestFeature(Window.FEATURE_NO_TITLE)

        // The content frame is passed only so that the layout params from the XML resolve.
        // attachToRoot is false because the returned view is attached by the fragment.
        val vv = inflater.inflate(R.layout.widget_view_progress_dialog, window.findViewById<ViewGroup>(android.R.id.content), false)
        this.vv = vv
        progressBar = vv.findViewById(R.id.progress)
        textContainer = vv.findViewById(R.id.progress_container)
        text = vv.findViewById(R.id.progress_text)
        indeterminate = vv.findViewById(R.id.progress_indeterminate)
        // The label starts hidden and is shown only by setContent once the bar has been laid out.
        textContainer?.visibility = View.GONE
        progressBar?.progress = content

        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The width is only set while attached to a context. For example, a 1080px screen minus a
        // 104dp margin converted to pixels.
        context?.run {
            window.setLayout(getWidthPixels(MyApp.instance) - resources.getDimension(R.dimen.dimen_104).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return vv
    }


    fun setContent(content: Int) {
        this.content = content
        vv?.findViewById<ProgressBar>(R.id.progress)?.progress = this.content

        // Labels follow the progress bar's current position
        progressBar?.let { pb ->
            if (pb.width > 0) {
                textContainer?.run {
                    // The offset is proportional to the bar width plus a fixed inset. For example,
                    // a width of 600 and content 25 give 150 plus the dimen_15 pixel value.
                    x = pb.width * (content / 100f) + pb.context.dimen(R.dimen.dimen_15)
                    visibility = View.VISIBLE
                }
                text?.text = "$content%"
                indeterminate?.run {
                    x = pb.width * (content / 100f) + pb.context.dimen(R.dimen.dimen_28)
                    visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Each lifecycle override calls super first and then reports the same event to the analytics
     * helper.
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
