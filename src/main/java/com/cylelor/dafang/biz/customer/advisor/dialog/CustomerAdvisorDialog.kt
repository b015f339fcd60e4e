/*
 * A DialogFragment that shows an advisor's recommendation and signing statistics from one
 * RespAdvisorCountDTO in a pop-up anchored to the top of the screen. The caller stores the DTO
 * with setNewData, then shows the dialog. onCreateView sets up the dialog window, inflates the
 * layout and hands it to initData, which reads the stored DTO once and fills every field.
 * getString turns missing values into "0" so each label shows a number.
 */
package com.cylelor.dafang.biz.customer.advisor.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.cylelor.dafang.MyApp
import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.extensions.widthPixels
import com.cylelor.dafang.networks.responses.RespAdvisorCount

/**
 * 顾问详情dialog
 */
class CustomerAdvisorDialog: DialogFragment() {

    /**
     * Read only inside initData, so a value set after the view exists is never shown.
     */
    private var data: RespAdvisorCount.RespAdvisorCountDTO? = null

    /**
     * Returns null when the fragment has no dialog, so no view is built and nothing is filled.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val dialog = dialog
        if (dialog != null) {
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)

            dialog.window?.attributes?.apply {
                //设置窗口动画弹出效果
                windowAnimations = R.style.CustomServiceDialogWindowTheme
            }

            dialog.window?.let {window ->
                val dialogView = inflater.inflate(R.layout.dialog_customer_advisor_count,window.findViewById(android.R.id.content),false)
                window.apply {
                    setGravity(Gravity.TOP)
                    // A transparent window background lets the layout's own background define the
                    // visible shape.
                    setBackgroundDrawable(
                            ColorDrawable(Color.TRANSPARENT)
                    )
                    this@CustomerAdvisorDialog.context?.let {
                        // Width comes from the app-level widthPixels value and height wraps the
                        // content; this runs only while the fragment has a context.
                        setLayout(MyApp.instance.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT)
                    }
                }
                initData(dialogView)

                return dialogView
            }
        }
        return null
    }

    /**
     * Only stores the DTO and does not touch any view, so it must be called before the dialog
     * creates its view.
     */
    fun setNewData(dto:RespAdvisorCount.RespAdvisorCountDTO){
        this.data = dto
    }

    private fun initData(view: View){
        val tvTime = view.findViewById<AppCompatTextView>(com.cylelor.crm.mobile.R.id.tv_time)
        val tvRecommendSign = view.findViewById<AppCompatTextView>(R.id.tv_recomend_sign)
        val tvRecommendToday = view.findViewById<AppCompatTextView>(R.id.tv_recommend_today)
        val tvRecommendWeek = view.findViewById<AppCompatTextView>(R.id.tv_recommend_week)
        val tvRecommendMine = view.findViewById<AppCompatTextView>(R.id.tv_recommend_mine)
        val tvRecommendMonth = view.findViewById<AppCompatTextView>(R.id.tv_recommend_month)
        val tvRecommendThis = view.findViewById<AppCompatTextView>(R.id.tv_recommend_this)
        val tvRecommendLast = view.findViewById<AppCompatTextView>(R.id.tv_recommend_last)
        val tvSignMine = view.findViewById<AppCompatTextView>(R.id.tv_sign_mine)
        val tvSignMonth = view.findViewById<AppCompatTextView>(R.id.tv_sign_month)
        val tvSignThis = view.findViewById<AppCompatTextView>(R.id.tv_sign_this)
        val tvSignLast = view.findViewById<AppCompatTextView>(R.id.tv_sign_last)
        val tvAdvisorInfo = view.findViewById<AppCompatTextView>(R.id.tv_advisor_info)
        val ivMark = view.findViewById<AppCompatImageView>(R.id.iv_mark)

        // The info text and the mark icon show the same tip, and only when the host is a
        // BaseActivity; in any other host the click does nothing.
        tvAdvisorInfo.setOnClickListener {
            if (context is BaseActivity){
                (context as BaseActivity).showMessage(getString(R.string.customer_advisor_dialog_info_tips1),getString(R.string.customer_advisor_dialog_info_tips2))
            }
        }

        ivMark.setOnClickListener {
            if (context is BaseActivity){
                (context as BaseActivity).showMessage(getString(R.string.customer_advisor_dialog_info_tips1),getString(R.string.customer_advisor_dialog_info_tips2))
            }
        }

        // When no DTO was set, every field keeps the text from the layout.
        data?.let {
            tvTime.text = getString(it.tradeDay).toString()
            // Counts get the suffix 人 and trade amounts get 万, so a null or empty allRecoCount
            // shows as "0人".
            tvRecommendSign.text = "${getString(it.allRecoCount)}人"
            tvRecommendToday.text = "${getString(it.currDayRecoCount)}人"
            tvRecommendWeek.text = "${getString(it.weekRecoCount)}人"
            tvRecommendMine.text = "${getString(it.allTgCustNum)}人"
            tvRecommendMonth.text = "${getString(it.monthTgCustNum)}人"
            tvRecommendMonth.text = "${getString(it.monthTgCustNum)}人"
            tvRecommendThis.text = "${getString(it.currTgTrade)}万"
            tvRecommendLast.text = "${getString(it.lastTgTrade)}万"

            tvSignMine.text = "${getString(it.allQyCustNum)}人"
            tvSignMonth.text = "${getString(it.monthQyCustNum)}人"
            tvSignThis.text = "${getString(it.currQyTrade)}万"
            tvSignLast.text = "${getString(it.lastQyTrade)}万"
        }
    }

    // 空值显示为 "0"
    fun getString(str:String?):String?{
        // Treats both null and "" as missing, so the method never returns null or an empty string.
        if (str.isNullOrEmpty()){
            return "0"
        }
        return str
    }


}
