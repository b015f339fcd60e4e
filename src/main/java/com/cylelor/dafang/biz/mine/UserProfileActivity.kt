/*
 * Shows a screen for changing the user's phone number. The title comes from MyPreference's stored
 * user, and the number fields come from SavedUser. On creation the activity builds its presenter,
 * focuses the number field and asks for the keyboard after a delay. The confirm button sends the
 * entered text to the presenter. The presenter then reports back through onUpdateTelSuccess,
 * showMsg and showLoadingActiong.
 */
package com.cylelor.dafang.biz.mine

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.persistent.MyPreference
import com.cylelor.dafang.persistent.SavedUser
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.StringUtil
import com.cylelor.dafang.utils.analysis.AnalyzeScene

@Route(path = RouterUtil.ROUTER_ACTIVITY_USER_PROFILE)
@AnalyzeScene("/modules/user/profile")
class UserProfileActivity : BaseActivity(), UserProfileContract.View {
    /**
     * Set only through setPresenter. Reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mPresenter : UserProfileContract.Presenter

    override fun setPresenter(presenter: UserProfileContract.Presenter) {
        this.mPresenter = presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_user)
        // The presenter's init block calls setPresenter(this), so mPresenter is assigned here,
        // before any click listener below can use it.
        UserProfilePresenter(this)
        MyPreference.getUser()?.info?.let {
            this.findViewById<AppCompatTextView>(R.id.user_profile_title).text = it.nickName
        }

        // If SavedUser.get() or its info is null, both number fields keep their layout defaults.
        SavedUser.get()?.let { loginResp->
            loginResp.info?.let { userInfo->
                this.findViewById<AppCompatEditText>(R.id.et_tel_num).setText(userInfo.tel)
                findViewById<AppCompatTextView>(R.id.tv_tel_business).text = StringUtil.getString(userInfo.branchTel)
            }
        }

        this.findViewById<AppCompatEditText>(R.id.et_tel_num).visibility = View.VISIBLE
        this.findViewById<AppCompatEditText>(R.id.et_tel_num).requestFocus()
        this.findViewById<AppCompatEditText>(R.id.et_tel_num).imeOptions=EditorInfo.IME_ACTION_DONE
        // Moves the cursor past the prefilled text. For an 11-digit number the selection lands at
        // index 11.
        this.findViewById<AppCompatEditText>(R.id.et_tel_num).setSelection(this.findViewById<AppCompatEditText>(R.id.et_tel_num).editableText.length)
        // A Handler with no looper argument binds to the looper of the thread running onCreate, so
        // the runnable runs on that thread 1000 ms later.
        val handler = Handler()
        handler.postDelayed(object:Runnable{
            override fun run() {
                //这里获取到焦点后，实现auto弹出输入法
                val inputManager = this@UserProfileActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Flag value 1 is InputMethodManager.SHOW_IMPLICIT.
                inputManager.showSoftInput(this@UserProfileActivity.findViewById<AppCompatEditText>(R.id.et_tel_num), 1);

            }

        },1000)


        this.findViewById<AppCompatTextView>(R.id.tv_confirm).setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                // The text is passed as typed, with no check here. The batch value comes from the
                // base class and may be null.
                mPresenter.updateTel(this@UserProfileActivity, this@UserProfileActivity.findViewById<AppCompatEditText>(R.id.et_tel_num).editableText.toString(), this@UserProfileActivity.batch)
            }

        })

        this.findViewById<FrameLayout>(R.id.user_profile_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Back and cancel both close the screen without sending anything.
                finish()
            }

        })
        this.findViewById<AppCompatTextView>(R.id.tv_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }

        })
    }


    /**
     * Writes the new number into SavedUser's info and persists that user through
     * MyPreference.setUser. If SavedUser.get() is null, nothing is stored.
     */
    override fun onUpdateTelSuccess(tel: String) {
        SavedUser.get()?.let { u->
            u.info?.let { it ->
                it.tel = tel
            }
            MyPreference.setUser(u)
        }
    }
    /**
     * Forwards to BaseActivity.showLoading.
     */
    override fun showLoadingActiong(action: Boolean) {
        showLoading(action)
    }

    override fun showMsg(title: String, msg: String) {
        showMessage(title,msg)
    }


}
