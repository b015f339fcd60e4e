/*
 * Shows a screen for editing the user's phone number and hands the change to a presenter. onCreate
 * builds the presenter, which registers itself back through setPresenter. It then fills the fields
 * from the saved user and opens the keyboard after a delay. Confirm calls the presenter's
 * updateTel. The presenter reports back through showLoadingActiong and showMsg, and on success
 * through onUpdateTelSuccess, which writes the new number into the cached user and persists it.
 */
package com.cylelor.crm.mobile.biz.mine

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.baseutils.BaseActivity
import com.cylelor.crm.mobile.persistent.MyPreference
import com.cylelor.crm.mobile.persistent.SavedUser
import com.cylelor.crm.mobile.utils.StringUtil
import com.cylelor.crm.mobile.utils.analysis.AnalyzeScene
import kotlinx.android.synthetic.main.activity_profile_user.*

@AnalyzeScene("/modules/user/profile")
class UserProfileActivity : BaseActivity(),UserProfileContract.View {
    override fun showLoadingActiong(action: Boolean) {
        showLoading(action)
    }

    override fun showMsg(title:String,msg: String) {
        showMessage(title,msg)
    }

    override fun onUpdateTelSuccess(tel:String) {
        // Changes the cached user from SavedUser, then saves that same object through
        // MyPreference; if no user is cached, nothing is stored.
        val user = SavedUser.get()
        user?.info?.tel = tel
        user?.let {
            MyPreference.setUser(it)
        }
    }

    override fun setPresenter(presenter: UserProfileContract.Presenter) {
        mPresenter=presenter
    }

    private lateinit var mPresenter: UserProfileContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_user)
        // Must run before any click reaches the confirm listener, because this constructor is what
        // assigns mPresenter via setPresenter; without it the lateinit field throws on confirm.
        UserProfilePresenter(this)
        MyPreference.getUser()?.info?.let {
            user_profile_title.text = it.nickName
        }
        SavedUser.get()?.info?.let {
            et_tel_num.setText(it.tel)
            tv_tel_business.text=StringUtil.getString(it.branchTel)
        }
        et_tel_num.visibility=View.VISIBLE
        // 进入自动聚焦
        et_tel_num.requestFocus()
        et_tel_num.imeOptions=EditorInfo.IME_ACTION_DONE
        // Puts the cursor after the loaded number, so typing appends to it.
        et_tel_num.setSelection(et_tel_num.editableText.length)
        Handler().postDelayed({
            // 延迟一秒启动弹出键盘
            val imm :InputMethodManager=getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(et_tel_num,InputMethodManager.SHOW_IMPLICIT)
        },1000)
        /**
         * 点击了确认
         */
        tv_confirm.setOnClickListener {
            // Results come back through this view's callbacks; batch is passed on unchanged.
            mPresenter.updateTel(this,et_tel_num.editableText.toString(),batch)
        }
        user_profile_back.setOnClickListener {
            finish()
        }
        tv_cancel.setOnClickListener {
            finish()
        }
    }
}
