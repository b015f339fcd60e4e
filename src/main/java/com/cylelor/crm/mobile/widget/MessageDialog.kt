/*
 * A single-button message dialog with a title and body text, which cannot be closed with back or
 * an outside tap. setTitle and setContent always store their string. They also update the
 * on-screen text when the view already exists, and onCreateView copies the stored strings into the
 * new views. So the text can be set before or after the dialog is shown. The strings are plain
 * fields that are not saved in state. Window setup matches the other dialogs: no title, a
 * transparent background and a width just under the screen width.
 */
package com.cylelor.crm.mobile.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.cylelor.crm.mobile.MyApp
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.extensions.getWidthPixels
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper

class MessageDialog : DialogFragment() {
    /**
     * The inflated root. It is null until onCreateView runs, so until then the setters only store
     * their values.
     */
    private var vv: View? = null
    /**
     * Defaults to empty, so a dialog shown without calling the setters shows blank text.
     */
    private var titleString: String = ""
    private var contentString: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
        return dialog?.window?.let {
            it.requestFeature(Window.FEATURE_NO_TITLE)
            val cv = inflater.inflate(R.layout.widget_view_message_dialog, it.findViewById(android.R.id.content), false)
            vv = cv

            val title = cv.findViewById<AppCompatTextView>(R.id.dialog_message_title)
            val content = cv.findViewById<AppCompatTextView>(R.id.dialog_message_content)
            // Applies values that were stored before the view existed.
            title.text = titleString
            content.text = contentString

            cv.findViewById<View>(R.id.dialog_message_ok).setOnClickListener { v ->
                if (isAdded)
                    dismissAllowingStateLoss()
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }

            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            if (context != null) {
                // Example: on a 1080 px screen with dimen_104 at 312 px, the dialog is 768 px wide
                // and as tall as its content.
                it.setLayout(MyApp.getInstance().getWidthPixels() - resources.getDimension(R.dimen.dimen_104).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
            }

            cv
        }
    }

    /**
     * Stores the title and, if the view exists, shows it at once; otherwise onCreateView shows it
     * later.
     */
    fun setTitle(t: String) {
        titleString = t
        vv?.findViewById<AppCompatTextView>(R.id.dialog_message_title)?.apply {
            text = titleString
        }
    }

    fun setContent(c: String) {
        contentString = c
        vv?.findViewById<AppCompatTextView>(R.id.dialog_message_content)?.apply {
            text = contentString
        }
    }

    /**
     * This and the overrides below report lifecycle events to the analytics helper.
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
