/*
 * Shows the saved user's profile and lets only the work telephone be edited. onCreate fills the
 * read-only values from SavedUser and wires the edit, cancel and save buttons to enableEdit.
 * enableEdit switches between view mode and edit mode by swapping the tel text view for an editor.
 * editTel runs only from save; it posts the typed number and, on success, writes it back to the
 * screen, the in-memory SavedUser and MyPreference.
 */
package com.cylelor.crm.mobile.homepages.mine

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

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.baseutils.BaseActivity
import com.cylelor.crm.mobile.extensions.string
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.networks.models.Batch
import com.cylelor.crm.mobile.networks.models.UserInfo
import com.cylelor.crm.mobile.networks.responses.RespUserPatch
import com.cylelor.crm.mobile.persistent.MyPreference
import com.cylelor.crm.mobile.persistent.SavedUser
import com.calnonex.slothrestme.SlothGson
import com.calnonex.slothrestme.SlothString

import java.net.URLEncoder

class MineProfileActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_profile)
        findViewById<FrameLayout>(R.id.user_profile_back).setOnClickListener {
            finish()
        }
        findViewById<AppCompatImageView>(R.id.user_profile_edit).setOnClickListener {
            enableEdit(true)
        }
        findViewById<AppCompatTextView>(R.id.user_profile_button_cancel).setOnClickListener {
            enableEdit(false)
        }
        findViewById<AppCompatTextView>(R.id.user_profile_button_save).setOnClickListener {
            enableEdit(false, true)
        }
        // With no saved user or no info, the fields keep their layout defaults and the tel editor
        // gets no Done handler.
        SavedUser.get()?.info?.run {
            setUserInfo(this)
            // The editor starts hidden because the screen opens in view mode; enableEdit shows and
            // hides it from then on.
            findViewById<AppCompatEditText>(R.id.user_profile_work_tel_3).visibility = View.GONE
            // Works with the IME_ACTION_DONE option set in enableEdit. Done hides the keyboard and
            // consumes the event; any other action returns false so default handling still runs.
            findViewById<AppCompatEditText>(R.id.user_profile_work_tel_3).setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(v.windowToken, 0)
                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false
            }
        }
    }

    /**
     * Fills the value column (the _2 views) and seeds the editor with the same tel, so editing
     * starts from the stored number.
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
     * With edit=true, greys the labels (_1 views), swaps the edit icon for the button row, and
     * shows and focuses the editor in place of the tel text. With edit=false, reverts all of that;
     * save matters only then. Cancel passes (false, false), so the editor keeps any typed text for
     * the next edit.
     */
    private fun enableEdit(edit: Boolean, save: Boolean = false) {
        if (edit) {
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
            findViewById<AppCompatEditText>(R.id.user_profile_work_tel_3).imeOptions = EditorInfo.IME_ACTION_DONE
            // Puts the caret after the existing text, for example at 11 for an 11-digit number.
            findViewById<AppCompatEditText>(R.id.user_profile_work_tel_3).setSelection(findViewById<AppCompatEditText>(R.id.user_profile_work_tel_3).editableText.length)
            //打开软键盘
            val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Runs after requestFocus so the implicit keyboard request targets the focused editor.
            inputManager.showSoftInput(findViewById(R.id.user_profile_work_tel_3), InputMethodManager.SHOW_IMPLICIT)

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

            // View mode is restored before the request, so the old tel stays visible until a
            // success replaces it.
            if (save) editTel()
        }
    }

    /**
     * Sends the editor text as a JSON object with one key, tel, to RestConstants.MODIFY_TELEPHONE.
     * Loading is shown before the request and hidden in onCompleted.
     */
    private fun editTel() {
        val batch = Batch.copy(getBatch())
        batch?.eventId = "modifyTel"
        val param = mutableMapOf<String, String>()

        // The text is sent as typed, without trimming or checks, so an empty editor sends an empty
        // tel.
        param.put("tel", findViewById<AppCompatEditText>(R.id.user_profile_work_tel_3).editableText.toString())

        batch?.reqContent = URLEncoder.encode(SlothGson.toJson(param), "utf8")

        showLoading(true)
        SlothString.request(RestConstants.MODIFY_TELEPHONE)
                .jsonObject(param)
                .onSuccess(RespUserPatch::class.java) { p ->
                    if (p.error()) {
                        // On a reported error, shows the server message if there is one and
                        // returns, leaving the stored user unchanged.
                        p.message?.run {
                            showMessage(string(this@MineProfileActivity, R.string.notice), this)
                        }
                        return@onSuccess
                    }
                    showMessage(string(this@MineProfileActivity, R.string.notice), "修改成功")
                    SavedUser.get()?.run {
                        // The editor is read again when the response arrives; it is hidden by
                        // then, so its text is the one that was sent.
                        findViewById<AppCompatTextView>(R.id.user_profile_work_tel_2).text = findViewById<AppCompatEditText>(R.id.user_profile_work_tel_3).editableText.toString()
                        // If info is null, only the displayed text changes; the user is still
                        // persisted.
                        this.info?.run {
                            this.tel = findViewById<AppCompatEditText>(R.id.user_profile_work_tel_3).editableText.toString()
                        }
                        // Persists the updated user so the new tel outlives this screen.
                        MyPreference.setUser(this)
                    }
                }.onFailed { i, _ ->
                    if (i != 401)
                        // A 401 failure shows no dialog here; any other failure code shows this
                        // generic error.
                        showMessage(string(this@MineProfileActivity, R.string.error), "修改失败，请稍后再试")
                }.onCompleted {
                    showLoading(false)
                }.post()
    }

}
