/*
 * Shows a cancelable, top-anchored popup that presents one census summary record as labelled
 * figures. The caller passes the record to setNewData before the dialog builds its view.
 * onCreateView then styles the dialog window, inflates the layout and calls initData. initData
 * writes each field through getString, so missing values read as "0".
 */
package com.cylelor.dafang.biz.customer.twofusion.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.cylelor.dafang.MyApp
import com.cylelor.dafang.R
import com.cylelor.dafang.extensions.getWidthPixels
import com.cylelor.dafang.networks.responses.RespTwoFusionCensus

class CustomerTwoFusionDialog : DialogFragment(){

    /**
     * Record to display. It stays null until setNewData is called; while it is null, initData
     * leaves every text view with its layout text.
     */
    private var data: RespTwoFusionCensus.RespTwoFusionCensusDTO? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // If the dialog or its window is unavailable, neither block returns, so the method falls
        // through to return null and no content view is created.
        dialog?.run {
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            window?.attributes?.windowAnimations = com.cylelor.dafang.R.style.CustomServiceDialogWindowTheme
            window?.run {
                // The content frame is passed only so the root's layout params resolve.
                // attachToRoot is false because the dialog attaches the returned view itself.
                val rootView = inflater.inflate(com.cylelor.dafang.R.layout.dialog_customer_two_fusion_tips, findViewById(
                        Window.ID_ANDROID_CONTENT) as ViewGroup?, false)
                setGravity(Gravity.TOP)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                context?.run {
                    // The width is the full screen width in pixels, and the height wraps the
                    // content.
                    setLayout(getWidthPixels(MyApp.getInstance()), ViewGroup.LayoutParams.WRAP_CONTENT)
                }
                initData(rootView)
                return rootView
            }
        }
        return null
    }

    /**
     * Call this before the dialog is shown. Later calls change nothing on screen, because initData
     * runs only from onCreateView.
     */
    fun setNewData(dto: RespTwoFusionCensus.RespTwoFusionCensusDTO) {
        data = dto
    }

    private fun initData(rootView: View) {
        val tvTime = rootView.findViewById<AppCompatTextView>(com.cylelor.crm.mobile.R.id.tv_time)
        val tvOpen = rootView.findViewById<AppCompatTextView>(com.cylelor.dafang.R.id.tv_open)
        val tvActivation = rootView.findViewById<AppCompatTextView>(com.cylelor.dafang.R.id.tv_activation)
        val tvNewOpen = rootView.findViewById<AppCompatTextView>(com.cylelor.dafang.R.id.tv_new_open)
        val tvNewActivation = rootView.findViewById<AppCompatTextView>(com.cylelor.dafang.R.id.tv_new_activation)
        val tvThisSum = rootView.findViewById<AppCompatTextView>(com.cylelor.dafang.R.id.tv_this_sum)
        val tvLastSum = rootView.findViewById<AppCompatTextView>(com.cylelor.dafang.R.id.tv_last_sum)


        data?.run {
            // Each field goes through getString, so a null or empty value becomes "0" plus its
            // suffix. For example, a null OPENCNT shows "0人".
            tvTime.text = "${this@CustomerTwoFusionDialog.getString(AGGRDATE)}更新"
            tvOpen.text = "${this@CustomerTwoFusionDialog.getString(TJKT)}人"
            tvActivation.text = "${this@CustomerTwoFusionDialog.getString(TJJH)}人"
            tvNewOpen.text = "${this@CustomerTwoFusionDialog.getString(OPENCNT)}人"
            tvNewActivation.text = "${this@CustomerTwoFusionDialog.getString(ACTIVATECNT)}人"

            tvThisSum.text = "${this@CustomerTwoFusionDialog.getString(CMMARGINSUM)}万"
            tvLastSum.text = "${this@CustomerTwoFusionDialog.getString(LMMARGINSUM)}万"
        }

    }

    // Missing or empty values are shown as "0"
    fun getString(str: String?): String {
        if(str == null || str.isEmpty()) return "0"
        return str
    }

}
