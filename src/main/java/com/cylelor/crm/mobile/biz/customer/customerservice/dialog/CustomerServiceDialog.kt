/*
 * Shows a set of customer service figures in a dialog pinned to the top of the screen. A caller
 * stores the figures with setNewData before the dialog builds its view. onCreateView styles the
 * dialog window, inflates the layout and passes it to initData, which fills each text view through
 * ecchoText. Missing values show as "--", and three of the values are shown as percentages. The
 * lifecycle overrides pass visibility events on to the analytics tracking helper after calling
 * super.
 */
package com.cylelor.crm.mobile.biz.customer.customerservice.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.cylelor.crm.mobile.MyApp
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.extensions.widthPixels
import com.cylelor.crm.mobile.networks.responses.RespCustomerServicePKGContent
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper
import java.text.DecimalFormat

class CustomerServiceDialog : DialogFragment() {

    /**
     * Read only when initData runs inside onCreateView, so setting it after the view exists does
     * not change the text already shown.
     */
    var data: RespCustomerServicePKGContent.RespCustomerServicePKGContentDTO? = null

    fun setNewData(data: RespCustomerServicePKGContent.RespCustomerServicePKGContentDTO) {
        this.data = data
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Everything runs inside dialog and window, so when either is null no view is built and
        // null is returned below.
        dialog?.run {
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            window?.attributes?.windowAnimations = R.style.CustomServiceDialogWindowTheme
            window?.run {
                // The content frame is passed only to give the root its layout parameters. With
                // false the view is not attached here, and the fragment uses the returned view as
                // the dialog content.
                var view = inflater.inflate(
                        R.layout.dialog_customer_service_tips,
                        findViewById(Window.ID_ANDROID_CONTENT),
                        false
                )

                setGravity(Gravity.TOP)

                // A transparent window background replaces the default dialog background, so only
                // what the layout itself draws is visible.
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // The width is taken from the application context once the fragment is attached
                if (this@CustomerServiceDialog.context != null) {
                    setLayout(MyApp.instance.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
                initData(view)
                return view
            }
        }
        return null
    }

    private fun initData(view: View?) {
        if (view == null) return

        var tvElegantCount = view.findViewById<AppCompatTextView>(R.id.tv_elegant_count)
        var tvTOne = view.findViewById<AppCompatTextView>(R.id.tv_elegant_t_1)
        var tvElegantCommission = view.findViewById<AppCompatTextView>(R.id.tv_elegant_commission)
        var tvElegantProduct = view.findViewById<AppCompatTextView>(R.id.tv_elegant_product)
        var tvElegantService = view.findViewById<AppCompatTextView>(R.id.tv_elegant_service)
        var tvELegantBusiness = view.findViewById<AppCompatTextView>(R.id.tv_elegant_business)
        var tvAllReturnCount = view.findViewById<AppCompatTextView>(R.id.tv_all_return_count)
        var tvAllTelephoneTraffic = view.findViewById<AppCompatTextView>(R.id.tv_all_telephone_traffic)
        var tvAllKeyAccount = view.findViewById<AppCompatTextView>(R.id.tv_all_key_account)
        view.findViewById<LinearLayout>(R.id.ll_close).setOnClickListener {
            dismissAllowingStateLoss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        // With no data, every text view keeps the text set in the layout instead of "--".
        data?.run {
            ecchoText(tvElegantCount, allNums, false)
            ecchoText(tvTOne, allAsset, false)
            ecchoText(tvElegantCommission, cleanFare, false)
            ecchoText(tvElegantProduct, jinronglv, true)
            ecchoText(tvElegantService, fuwulv, true)
            ecchoText(tvELegantBusiness, quequan, true)
            ecchoText(tvAllReturnCount, visited, false)
            ecchoText(tvAllTelephoneTraffic, huawu, false)
            ecchoText(tvAllKeyAccount, osEd, false)
        }
    }

    /**
     * The pattern multiplies by 100 and keeps two decimals, so "0.1234" gives "12.34%" and "0.5"
     * gives "50.00%". A string that is not a number makes toFloat throw NumberFormatException.
     */
    private fun formatFloat(string: String): String {
        return DecimalFormat("#0.00%").format(string.toFloat())
    }

    /**
     * A null value always shows "--". Otherwise the string is shown as it is, or run through
     * formatFloat first when isPercent is true.
     */
    fun ecchoText(tv: AppCompatTextView, str: String?, isPercent: Boolean) {
        if (str != null) {
            if (isPercent) {
                tv.text = formatFloat(str)
            } else {
                tv.text = str
            }
        } else {
            tv.text = "--"
        }
    }

    /**
     * This override and the ones below call super first, then report the same event to the
     * analytics fragment tracker.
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
