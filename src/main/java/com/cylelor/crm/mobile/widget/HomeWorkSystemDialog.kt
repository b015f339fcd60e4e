/*
 * Non-cancelable dialog that shows a title and content from a DTO given through setData, with a
 * look-more button that opens the DTO's link and a cancel view. setData must be called before the
 * view is created, because initView reads data only once while binding. Both buttons close the
 * dialog through DialogManager using TAG rather than dismissing it directly. Lifecycle overrides
 * forward to the Sensors Data fragment tracker.
 */
package com.cylelor.crm.mobile.widget

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.extensions.color
import com.cylelor.crm.mobile.networks.responses.RespHomeWorkSystemDialog
import com.cylelor.crm.mobile.utils.DialogManager
import com.cylelor.crm.mobile.utils.RouterUtil
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper

class HomeWorkSystemDialog() : DialogFragment() {
    private var ivCancel: RelativeLayout? = null
    private var lookMore: Button? = null
    private var data: RespHomeWorkSystemDialog.RespHomeWorkSystemDialogDTO? = null
    private var root: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with no parent, so the root element's own layout_ attributes are not applied;
        // the window background set below stays transparent.
        root =
            inflater.inflate(
                R.layout.widget_view_dialog_home_work_system,
                null,
                false
            )
        val dialog = dialog
        if (dialog != null) {
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            val window = dialog.window
            // initView runs only when both a dialog and its window exist; otherwise the root is
            // returned with no text or listeners bound.
            if (window != null) {
                window.requestFeature(Window.FEATURE_NO_TITLE)
                context?.let { context ->
                    context.resources?.let {
                        window.setBackgroundDrawable(ColorDrawable(context.color(R.color.color_TRANSPARENT)))
                    }
                }
                initView()
            }
        }
        return root
    }

    private fun initView() {
        root?.let {
            val dialogSystemText = it.findViewById<AppCompatTextView>(R.id.dialog_home_system_title)
            val dialogSystemDesc = it.findViewById<AppCompatTextView>(R.id.dialog_home_system_content)
            lookMore = it.findViewById(R.id.btn_look_more)
            ivCancel = it.findViewById(R.id.iv_cancel)
            // Null data leaves the title and content as laid out in the XML.
            data?.let { outerData ->
                dialogSystemText.text = outerData.title
                dialogSystemDesc.text = outerData.content
            }
            lookMore?.setOnClickListener {
                // Closes by TAG through DialogManager before routing; the link is opened only when
                // data is set.
                DialogManager.dismiss(TAG)
                data?.let { dto ->
                    RouterUtil.go(dto.link, context)
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
            ivCancel?.setOnClickListener {
                DialogManager.dismiss(TAG)
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }
    }

    /**
     * Only stores the DTO; it does not refresh an already-built view, so call it before the dialog
     * is shown.
     */
    fun setData(dto: RespHomeWorkSystemDialog.RespHomeWorkSystemDialogDTO) {
        this.data = dto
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

    companion object {
        /**
         * Key passed to DialogManager.dismiss by both click handlers.
         */
        const val TAG = "home_work_system_dialog"
    }
}
