/*
 * Shows the signed-in user's profile from SavedUser and lets only the work telephone be edited and
 * saved. onCreate fills the fields and hides the telephone input. The edit icon, cancel and save
 * buttons all go through enableEdit, which swaps the read-only telephone text for the input. Save
 * then calls editTel, which PATCHes the new number. On success it updates the shown text and the
 * persisted user. A loading indicator covers the request from start to completion.
 */
package com.cylelor.dafang.homepages.mine

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.extensions.string
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.models.Batch
import com.cylelor.dafang.networks.models.UserInfo
import com.cylelor.dafang.networks.responses.RespUserPatch
import com.cylelor.dafang.persistent.MyPreference
import com.cylelor.dafang.persistent.SavedUser
import com.calnonex.slothrestme.SlothGson
import com.calnonex.slothrestme.SlothString
import java.net.URLEncoder

class MineProfileActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)
        findViewById<FrameLayout>(R.id.user_profile_back).setOnClickListener { finish() }
        findViewById<AppCompatImageView>(R.id.user_profile_edit).setOnClickListener { enableEdit(true) }
        findViewById<AppCompatTextView>(R.id.user_profile_button_cancel).setOnClickListener { enableEdit(false) }
        findViewById<AppCompatTextView>(R.id.user_profile_button_save).setOnClickListener { enableEdit(false, true) }
        // Fields are filled, and the input is hidden and given its Done handler, only when both a
        // saved user and its info exist.
        SavedUser.get()?.let { user ->
            user.info?.let { info ->
                setUserInfo(info)
                // The input starts hidden; only enableEdit(true) shows it.
                findViewById<AppCompatEditText>(R.id.user_profile_work_tel_3).visibility = View.GONE
                // Done hides the keyboard and returns true to consume the action; any other action
                // returns false so default handling runs. Done does not save; only the save button
                // does.
                findViewById<AppCompatEditText>(R.id.user_profile_work_tel_3).setOnEditorActionListener { v, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        manager.hideSoftInputFromWindow(v.windowToken, 0)
                        true
                    } else false
                }
            }
        }
    }

    /**
     * Copies the user fields into their text views. The telephone is also written into the input,
     * so editing starts from the stored number.
     */
    private fun setUserInfo(info: UserInfo) {
        findViewById<AppCompatTextView>(R.id.mine_profile_name_2).text = info.nickName
        findViewById<AppCompatTextView>(R.id.mine_profile_mobile_2).text = info.mobile
        findViewById<AppCompatTextView>(R.id.user_profile_work_tel_2).text = info.tel
        findViewById<AppCompatTextView>(R.id.user_profile_work_number_2).text = info.licenseNumber
        findViewById<AppCompatTextView>(R.id.user_profile_work_department_2).text = info.branchName
        findViewById<AppCompatTextView>(R.id.user_profile_work_address_2).text = info.deptAddress
        findViewById<AppCompatEditText>(R.id.user_profile_work_tel_3).setText(info.tel)
    }

    /**
     * edit=true enters edit mode. edit=false leaves it, and with save=true the new number is also
     * sent. Save calls enableEdit(false, true): labels return to 333333, the icon shows, buttons
     * and input hide, and editTel runs. Cancel does the same without a request.
     */
    private fun enableEdit(edit: Boolean, save: Boolean = false) {
        if (edit) {
            // Labels are greyed with 999999 while editing; the else branch restores 333333.
            findViewById<AppCompatTextView>(R.id.mine_profile_name_1).setTextColor(ContextCompat.getColor(this, R.color.color_999999))
            findViewById<AppCompatTextView>(R.id.mine_profile_mobile_1).setTextColor(ContextCompat.getColor(this, R.color.color_999999))
            findViewById<AppCompatTextView>(R.id.user_profile_work_tel_1).setTextColor(ContextCompat.getColor(this, R.color.color_999999))
            findViewById<AppCompatTextView>(R.id.user_profile_work_number_1).setTextColor(ContextCompat.getColor(this, R.color.color_999999))
            findViewById<AppCompatTextView>(R.id.user_profile_work_department_1).setTextColor(ContextCompat.getColor(this, R.color.color_999999))
            findViewById<AppCompatTextView>(R.id.user_profile_work_address_1).setTextColor(ContextCompat.getColor(this, R.color.color_999999))
            findViewById<AppCompatImageView>(R.id.user_profile_edit).visibility = View.GONE
            findViewById<LinearLayout>(R.id.user_profile_button_view).visibility = View.VISIBLE
            findViewById<AppCompatEditText>(R.id.user_profile_work_tel_3).visibility = View.VISIBLE
            findViewById<AppCompatEditText>(R.id.user_profile_work_tel_3).requestFocus()
            // Sets the keyboard's action to Done, which the onCreate listener handles.
            findViewById<AppCompatEditText>(R.id.user_profile_work_tel_3).imeOptions = EditorInfo.IME_ACTION_DONE
            // Puts the cursor after the existing text so typing appends to the current number.
            findViewById<AppCompatEditText>(R.id.user_profile_work_tel_3).setSelection(findViewById<AppCompatEditText>(R.id.user_profile_work_tel_3).editableText.length)
            val toggle = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The keyboard is asked for only after requestFocus, since it opens for the focused
            // view.
            toggle.showSoftInput(findViewById<AppCompatEditText>(R.id.user_profile_work_tel_3), InputMethodManager.SHOW_IMPLICIT)
            // Hides the read-only number so the input takes its place.
            findViewById<AppCompatTextView>(R.id.user_profile_work_tel_2).visibility = View.GONE
        } else {
            findViewById<AppCompatTextView>(R.id.mine_profile_name_1).setTextColor(ContextCompat.getColor(this, R.color.color_333333))
            findViewById<AppCompatTextView>(R.id.mine_profile_mobile_1).setTextColor(ContextCompat.getColor(this, R.color.color_333333))
            findViewById<AppCompatTextView>(R.id.user_profile_work_tel_1).setTextColor(ContextCompat.getColor(this, R.color.color_333333))
            findViewById<AppCompatTextView>(R.id.user_profile_work_number_1).setTextColor(ContextCompat.getColor(this, R.color.color_333333))
            findViewById<AppCompatTextView>(R.id.user_profile_work_department_1).setTextColor(ContextCompat.getColor(this, R.color.color_333333))
            findViewById<AppCompatTextView>(R.id.user_profile_work_address_1).setTextColor(ContextCompat.getColor(this, R.color.color_333333))
            findViewById<AppCompatImageView>(R.id.user_profile_edit).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.user_profile_button_view).visibility = View.GONE
            findViewById<AppCompatEditText>(R.id.user_profile_work_tel_3).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.user_profile_work_tel_2).visibility = View.VISIBLE
            // The request goes out after the view is back in read mode. The read-only text shows
            // the old number until the request succeeds.
            if (save) editTel()
        }
    }

    private fun editTel() {
        val curBatch = Batch.copy(getBatch())
        curBatch?.eventId = "modifyTel"
        // A single-entry map of tel to the typed text; this is the JSON body sent by the PATCH.
        val params = mutableMapOf(Pair("tel", findViewById<AppCompatEditText>(R.id.user_profile_work_tel_3).editableText.toString()))
        curBatch?.reqContent = URLEncoder.encode(SlothGson.toJson(params), "utf8")
        // Loading stays on until onCompleted turns it off.
        showLoading(true)
        SlothString.request(RestConstants.MODIFY_TELEPHONE).jsonObject(params)
            .onSuccess(RespUserPatch::class.java) { p ->
                if (p.error()) {
                    // An error response shows the server message, or nothing when that message is
                    // null.
                    p.message?.let { showMessage(string(R.string.notice), it) }
                } else {
                    showMessage(string(R.string.notice), "修改成功")
                    // Runs only if a saved user exists. The text view and info.tel both take the
                    // typed number, and then the user is persisted. If info is null, the user is
                    // saved without the new telephone.
                    SavedUser.get()?.let { user ->
                        findViewById<AppCompatTextView>(R.id.user_profile_work_tel_2).text = findViewById<AppCompatEditText>(R.id.user_profile_work_tel_3).editableText.toString()
                        user.info?.tel = findViewById<AppCompatEditText>(R.id.user_profile_work_tel_3).editableText.toString()
                        MyPreference.setUser(user)
                    }
                }
            }.onFailed { i, _ ->
                if (i != 401) showMessage(string(R.string.error), "修改失败，请稍后再试")
            }.onCompleted {
                // Runs after success or failure, so loading is always cleared. Failures other than
                // 401 show a generic error; a 401 shows nothing here.
                showLoading(false)
            }.patch()
    }
}
