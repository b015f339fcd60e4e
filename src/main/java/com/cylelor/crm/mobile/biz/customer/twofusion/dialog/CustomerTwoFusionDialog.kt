/*
 * Shows a dialog of counts and sums read from a RespTwoFusionCensusDTO given through setNewData.
 * The view is filled once, in onCreateView, so setNewData must be called before the dialog builds
 * its view; later calls do not change a view already shown. onCreateView sets up the window first:
 * top gravity, transparent background, full screen width and wrapped height. It then inflates the
 * layout and fills it. The lifecycle overrides pass each event on to FragmentTrackHelper after
 * calling super.
 */
package com.cylelor.crm.mobile.biz.customer.twofusion.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.cylelor.crm.mobile.MyApp
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.extensions.getWidthPixels
import com.cylelor.crm.mobile.networks.responses.RespTwoFusionCensus
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper

/**
 * 两融业务信息提示弹窗
 */
class CustomerTwoFusionDialog : DialogFragment() {
    /**
     * Stays null until setNewData is called; while null, initData leaves every text view with its
     * layout text.
     */
    private var data: RespTwoFusionCensus.RespTwoFusionCensusDTO? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // When the fragment has no dialog, this block is skipped and the method returns null, so
        // no view is shown.
        dialog?.run {
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            val window = window ?: return null
            // The animation style goes on the window attributes here, before the view is inflated
            // and the layout is set.
            window.attributes?.windowAnimations =
                    R.style.CustomServiceDialogWindowTheme
            // The content view is passed as the parent only so layout params can be resolved;
            // attachToRoot is false because the dialog attaches the returned view itself.
            val view = inflater.inflate(R.layout.dialog_customer_two_fusion_tips,
                    window.findViewById(android.R.id.content)
                    , false)
            window.setGravity(Gravity.TOP)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            context?.also {
                // The width comes from the application instance, not from the context that was
                // just checked, so the dialog spans the full screen width.
                val width = MyApp.instance.getWidthPixels()
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            initData(view)
            return view
        }
        return null
    }

    fun setNewData(dto: RespTwoFusionCensus.RespTwoFusionCensusDTO) {
        this.data = dto
    }

    private fun initData(view: View) {
        val tvTime = view.findViewById<AppCompatTextView>(R.id.tv_time)
        val tvCustomer = view.findViewById<AppCompatTextView>(R.id.tv_open)
        val tvActivation = view.findViewById<AppCompatTextView>(R.id.tv_activation)
        val tvNewCustomer = view.findViewById<AppCompatTextView>(R.id.tv_new_open)
        val tvNewActivation = view.findViewById<AppCompatTextView>(R.id.tv_new_activation)
        val tvBusi = view.findViewById<AppCompatTextView>(R.id.tv_this_sum)
        val tvLastBusi = view.findViewById<AppCompatTextView>(R.id.tv_last_sum)
        data?.let {
            // Each field goes through getString, so a null or empty value shows as 0 with its
            // suffix.
            tvTime.text = "${it.AGGRDATE.getString()}更新"
            tvCustomer.text = "${it.TJKT.getString()}人"
            tvActivation.text = "${it.TJJH.getString()}人"
            tvNewCustomer.text = "${it.OPENCNT.getString()}人"
            tvNewActivation.text = "${it.ACTIVATECNT.getString()}人"
            tvBusi.text = "${it.CMMARGINSUM.getString()}万"
            tvLastBusi.text = "${it.LMMARGINSUM.getString()}万"
        }
    }

    /**
     * Turns null or empty into "0" and leaves any other text as it is: null gives "0", "" gives
     * "0", and "12.5" stays "12.5", so the view reads "12.5万".
     */
    fun String?.getString(): String {
        return if (this.isNullOrEmpty()) "0" else this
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
