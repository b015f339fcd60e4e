/*
 * Shows a bottom-anchored dialog listing QR code types, with a cancel button that dismisses it.
 * Callers pass entries through setData, which copies them into mData and forwards them to the
 * adapter. Because the adapter exists from construction, data set before showing is already in it
 * when initData attaches it to the RecyclerView. Lifecycle and visibility callbacks are forwarded
 * to FragmentTrackHelper for analytics.
 */
package com.cylelor.crm.mobile.biz.home.scan.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.crm.mobile.MyApp
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.extensions.getWidthPixels
import com.cylelor.crm.mobile.networks.responses.RespSpecificQrcode
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper

class ScanSpecificChangeTypeDialog : DialogFragment() {

    private val mData: MutableList<RespSpecificQrcode.RespSpecificQrcodeDTO> = mutableListOf()
    private val adapter = ScanSepecifcChangeTypeDialogAdapter()

    fun setData(mData: List<RespSpecificQrcode.RespSpecificQrcodeDTO>) {
        this.mData.clear()
        this.mData.addAll(mData)
        adapter.setData(this.mData)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Cancel-on-touch-outside and the popup animation style are applied only when a dialog
        // exists.
        val dialog = dialog
        if (dialog != null) {
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)
            val window = dialog.window
            window?.attributes?.windowAnimations = R.style.CustomPopupWindowTheme
        }
        val window = dialog?.window
        // Without a window, no layout is inflated and null is returned, so the fragment has no
        // view.
        if (window != null) {
            val view = inflater.inflate(R.layout.dialog_scan_specific_change_type, window.findViewById(android.R.id.content), false)
            window.setGravity(Gravity.BOTTOM)
            // The transparent window background lets only the inflated layout draw. Width comes
            // from MyApp.instance.getWidthPixels() and height wraps the content.
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            if (context != null) {
                window.setLayout(MyApp.instance.getWidthPixels(), ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            initData(view)
            return view
        }
        return null
    }

    private fun initData(view: View?) {
        if (view == null) return
        val rv_scan_dialog = view.findViewById<RecyclerView>(R.id.rv_scan_dialog)
        val tv_cancel = view.findViewById<AppCompatTextView>(R.id.tv_cancel)
        tv_cancel.setOnClickListener {
            // dismissAllowingStateLoss lets the dismissal go through even after the host's state
            // has been saved.
            dismissAllowingStateLoss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        rv_scan_dialog.layoutManager = LinearLayoutManager(view.context)
        rv_scan_dialog.adapter = adapter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each override from here on calls super first, then reports the same event to
        // FragmentTrackHelper.
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }

    override fun onResume() {
        super.onResume()
        FragmentTrackHelper.trackFragmentResume(this)
    }

    override fun onPause() {
        super.onPause()
        FragmentTrackHelper.trackFragmentPause(this)
    }
}
