/*
 * Shows a dialog at the top of the screen, as wide as the screen, with summary figures from a
 * RespCustomerServicePKGContentDTO. The caller stores the data with setNewData before the view is
 * built. onCreateView sets up the window, inflates the layout and calls initData, which writes
 * each field through ecchoText. A missing value shows "--", and three rate fields are shown as
 * percentages by formatFloat.
 */
package com.cylelor.dafang.biz.customer.customerservice.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.cylelor.dafang.MyApp
import com.cylelor.dafang.R
import com.cylelor.dafang.extensions.getWidthPixels
import com.cylelor.dafang.networks.responses.RespCustomerServicePKGContent
import java.text.DecimalFormat

class CustomerServiceDialog : DialogFragment() {

    /**
     * This is read only while the view is built, so a change made after onCreateView does not
     * update the text on screen.
     */
    var data: RespCustomerServicePKGContent.RespCustomerServicePKGContentDTO? = null
    fun setNewData(data: RespCustomerServicePKGContent.RespCustomerServicePKGContentDTO) {
        this.data = data
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val dialog: Dialog? = dialog
        dialog?.run {
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            window?.attributes?.windowAnimations = R.style.CustomServiceDialogWindowTheme // 添加动画
            val window: Window? = window
            if (window != null) {
                val rootView = inflater.inflate(R.layout.dialog_customer_service_tips,
                    window.findViewById(android.R.id.content), false)
                window.setGravity(Gravity.TOP);
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                this@CustomerServiceDialog.context?.run {
                    // The width comes from the app-wide instance, and the context check only
                    // decides whether the call runs. Without a context, the window keeps its
                    // default width.
                    window.setLayout(MyApp.instance.getWidthPixels(), WindowManager.LayoutParams.WRAP_CONTENT)
                }
                initData(rootView);
                return rootView
            }
        }
        // Reached when there is no dialog or no window, so the fragment then has no view.
        return null
    }

    private fun initData(rootView: View?) {
        rootView ?: return


        val tvNum: AppCompatTextView = rootView.findViewById(R.id.tv_elegant_count)
        val tvT1: AppCompatTextView = rootView.findViewById(R.id.tv_elegant_t_1)
        val tvCommission: AppCompatTextView = rootView.findViewById(R.id.tv_elegant_commission)
        val tvProduct: AppCompatTextView = rootView.findViewById(R.id.tv_elegant_product)
        val tvService: AppCompatTextView = rootView.findViewById(R.id.tv_elegant_service)
        val tvBusiness: AppCompatTextView = rootView.findViewById(R.id.tv_elegant_business)
        val tvReturnCount: AppCompatTextView = rootView.findViewById(R.id.tv_all_return_count)
        val tvTelephone: AppCompatTextView = rootView.findViewById(R.id.tv_all_telephone_traffic)
        val tvKeyAccount: AppCompatTextView = rootView.findViewById(R.id.tv_all_key_account)
        val llClose: LinearLayout = rootView.findViewById(R.id.ll_close)
        // dismissAllowingStateLoss lets the close work even after the fragment's state has been
        // saved.
        llClose.setOnClickListener {
            dismissAllowingStateLoss()
        }

        data?.run {
            ecchoText(tvNum, allNums, false)
            ecchoText(tvT1, allAsset, false)
            ecchoText(tvCommission, cleanFare, false)
            ecchoText(tvProduct, jinronglv, true)
            ecchoText(tvService, fuwulv, true)
            ecchoText(tvBusiness, quequan, true)
            ecchoText(tvReturnCount, visited, false)
            ecchoText(tvTelephone, huawu, false)
            ecchoText(tvKeyAccount, osEd, false)
        }
    }

    /**
     * Parses the string as a float and formats it with two decimals. The % pattern multiplies by
     * 100, so "0.1234" becomes "12.34%". A string that is not a number throws
     * NumberFormatException.
     */
    private fun formatFloat(num: String): String {

        val fl = num.toFloat();
        val decimalFormat = DecimalFormat("#0.00%")

        return decimalFormat.format(fl)
    }

    /**
     * A null string shows "--". When isPercent is true the text goes through formatFloat, and
     * otherwise it is shown unchanged.
     */
    fun ecchoText(tv: AppCompatTextView, str: String?, isPercent: Boolean) {
        str?.run {
            if (isPercent) {
                tv.text = formatFloat(str)
            } else {
                tv.text = str
            }
        } ?: let {
            tv.text = "--"
        }
    }
}
