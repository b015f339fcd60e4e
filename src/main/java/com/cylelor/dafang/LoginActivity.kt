/*
 * Runs the sign-in screen. On creation it clears the saved user and resets the IM, invest IM and
 * ITO sessions, fills in the last account, and wires the field watchers, the clean and
 * show-password buttons, the agreement toggle and the commit button. The commit handler checks the
 * agreement box and both fields, sends an analytics event, then posts the account and hashed
 * password to the login endpoint and on success saves the response, starts ITO, routes home and
 * finishes. On devices that match one manufacturer it may also show a one-time permission dialog.
 * initTabBar, initWork and initWorkAdv chain three GET requests, and any failure shows an error
 * view whose retry starts again at initTabBar.
 */
package com.cylelor.dafang

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.biz.message.investim.IMInvestUtil
import com.cylelor.dafang.common.ManufacturerConstants
import com.cylelor.dafang.extensions.drawable
import com.cylelor.dafang.extensions.string
import com.cylelor.dafang.extensions.toMD5
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.models.Batch
import com.cylelor.dafang.networks.responses.RespLogin
import com.cylelor.dafang.networks.responses.RespTabBar
import com.cylelor.dafang.networks.responses.RespWork
import com.cylelor.dafang.networks.responses.RespWorkAd
import com.cylelor.dafang.persistent.MyPreference
import com.cylelor.dafang.persistent.SavedUser
import com.cylelor.dafang.utils.ITOUtils
import com.cylelor.dafang.utils.PermissionUtil
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.ToastUtil
import com.cylelor.dafang.utils.analysis.AnalyzeScene
import com.cylelor.dafang.utils.analysis.AnalyzeUtils
import com.cylelor.dafang.utils.im.IMUtil
import com.cylelor.dafang.widget.glide.GlideApp
import com.calnonex.slothrestme.SlothGson
import com.calnonex.slothrestme.SlothString
import java.net.URLEncoder
import unnamed.MyDialog

/**
 * Registered under ROUTER_ACTIVITY_LOGIN so RouterUtil can open this screen by path.
 */
@Route(path = RouterUtil.ROUTER_ACTIVITY_LOGIN)
@AnalyzeScene("/modules/login")
class LoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // These resets run on every creation, including recreation after a configuration change,
        // so simply opening this screen logs the user out of IM, invest IM and ITO.
        SavedUser.clear()
        IMUtil.reset()
        IMInvestUtil.reset()
        ITOUtils.loginOut()

        findViewById<AppCompatTextView>(R.id.activity_login_lc).setOnClickListener {
            RouterUtil.go(RestConstants.notice())
        }

        findViewById<AppCompatTextView>(R.id.activity_login_agreement_view).setOnClickListener {
            RouterUtil.go(RestConstants.webModuleURL(RestConstants.LOGING_SECURITY, getString(R.string.dafang_security)))
        }

        findViewById<AppCompatEditText>(R.id.activity_login_user).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // The commit button is only dimmed to 0.4 or raised to 1.0 alpha and stays
                // clickable, which is why the click handler repeats the empty-field check. For
                // example, user "a" with an empty password gives 0.4, and typing one password
                // character fires the password watcher, which sets 1.0.
                override fun afterTextChanged(s: Editable?) {
                    s?.run {
                        if (s.isEmpty()) {
                            findViewById<FrameLayout>(R.id.activity_login_user_clean_btn).visibility = View.GONE
                            findViewById<AppCompatTextView>(R.id.activity_login_commit).alpha = 0.4f
                        } else {
                            findViewById<FrameLayout>(R.id.activity_login_user_clean_btn).visibility = View.VISIBLE

                            findViewById<AppCompatEditText>(R.id.activity_login_passwd).editableText.run {
                                if (this.isNotEmpty()) {
                                    findViewById<AppCompatTextView>(R.id.activity_login_commit).alpha = 1.0f
                                } else {
                                    findViewById<AppCompatTextView>(R.id.activity_login_commit).alpha = 0.4f
                                }
                            }
                        }
                    }
                }
            })

        // This watcher is added before the prefill, so setText below fires it and the clean button
        // appears, while commit stays at 0.4 because the password is still empty.
        SavedUser.getLastUser()?.run {
            GlideApp.with(this@LoginActivity).load(photo).circleCrop()
                    .error(drawable(R.drawable.svg_avatar_default))
                    .placeholder(drawable(R.drawable.svg_avatar_default))
                    .into(findViewById<AppCompatImageView>(R.id.activity_login_icon))

            findViewById<AppCompatEditText>(R.id.activity_login_user).setText(account)
            // Puts the cursor after the last character of the prefilled account, so typing
            // continues at the end.
            findViewById<AppCompatEditText>(R.id.activity_login_user).setSelection(account.length)
            findViewById<AppCompatEditText>(R.id.activity_login_user).requestFocus()
        }


        // Mirrors the user watcher. The commit alpha is set by whichever field changed last, and
        // each watcher checks the other field.
        findViewById<AppCompatEditText>(R.id.activity_login_passwd).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                s?.run {
                    if (s.isEmpty()) {
                        findViewById<FrameLayout>(R.id.activity_login_passwd_show_btn).visibility = View.GONE
                        findViewById<AppCompatTextView>(R.id.activity_login_commit).alpha = 0.4f
                    } else {
                        findViewById<FrameLayout>(R.id.activity_login_passwd_show_btn).visibility = View.VISIBLE

                        findViewById<AppCompatEditText>(R.id.activity_login_user).editableText.run {
                            if (this.length > 0) {
                                findViewById<AppCompatTextView>(R.id.activity_login_commit).alpha = 1.0f
                            } else {
                                findViewById<AppCompatTextView>(R.id.activity_login_commit).alpha = 0.4f
                            }
                        }
                    }
                }
            }
        })

        //clean
        findViewById<FrameLayout>(R.id.activity_login_user_clean_btn).setOnClickListener {
            findViewById<AppCompatEditText>(R.id.activity_login_user).text?.clear()
        }

        //show
        findViewById<FrameLayout>(R.id.activity_login_passwd_show_btn).setOnClickListener {
            findViewById<AppCompatEditText>(R.id.activity_login_passwd).run {
                // Switches inputType between 129 and 145 and swaps the icon to match. Any value
                // other than 129 leads to 129. Setting inputType can move the cursor, so each
                // branch puts it back at the end of the text.
                if (129 == inputType) {
                    inputType = 145
                    this@LoginActivity.findViewById<AppCompatImageView>(R.id.activity_login_passwd_show)
                            .setImageDrawable(drawable(R.drawable.svg_checkbox_passwd_enable))

                    text?.run {
                        setSelection(this.length)
                    }

                } else {
                    inputType = 129
                    this@LoginActivity.findViewById<AppCompatImageView>(R.id.activity_login_passwd_show)
                            .setImageDrawable(drawable(R.drawable.svg_checkbox_passwd_disable))

                    text?.run {
                        setSelection(this.length)
                    }
                }
            }
        }

        // Tapping the agreement label flips the checkbox, just like tapping the box itself.
        findViewById<AppCompatTextView>(R.id.activity_login_agreement).setOnClickListener {
            findViewById<AppCompatCheckBox>(R.id.activity_login_check).run {
                isChecked = !isChecked
            }
        }


        findViewById<AppCompatTextView>(R.id.activity_login_commit).setOnClickListener {

            // The agreement is checked before the fields, so an unchecked box with empty fields
            // shows only the agreement message. Neither case sends a request.
            if (!findViewById<AppCompatCheckBox>(R.id.activity_login_check).isChecked) {
                showMessage(string(R.string.notice), string(R.string.login_toast_agreement))
                return@setOnClickListener
            }

            val user = findViewById<AppCompatEditText>(R.id.activity_login_user).text.toString()
            val password = findViewById<AppCompatEditText>(R.id.activity_login_passwd).text.toString()

            if (user.isEmpty() || password.isEmpty()) {
                showMessage(string(R.string.notice), string(R.string.login_toast_user_passwd_check))
                return@setOnClickListener
            }

            // The loading view is hidden only in onCompleted and on the success path. The
            // resp.error() branch returns early and relies on onCompleted to hide it.
            showLoading(true)

            // Only the toMD5 form of the password leaves the device. The account is sent as typed,
            // without trimming.
            val map = mapOf("account" to user, "password" to password.toMD5())

            // Batch.copy may return null. The safe calls then skip setting the fields, and null is
            // passed to onEvent as it is.
            val b = Batch.copy(batch)
            b?.eventId = "login"
            // the password hash is kept out of the analytics event
            b?.reqContent = URLEncoder.encode(SlothGson.toJson(mapOf("account" to user)), "utf8")
            AnalyzeUtils.getInstance().onEvent(b)

            SlothString.request(RestConstants.LOGIN)
                    .jsonObject(map)
                    .onSuccess(RespLogin::class.java) { resp ->
                        if (resp.error()) {
                            // If the response is an error with a null message, no dialog appears,
                            // and the screen stays as it is apart from the loading view.
                            resp.message?.run { this@LoginActivity.showMessage(string(R.string.notice), this) }
                            return@onSuccess
                        }
                        // The user is saved and ITO is initialised with the returned environment,
                        // key and secret before the home route opens. ITO login happens after
                        // routing.
                        SavedUser.save(resp)
                        ITOUtils.initITO(this@LoginActivity, resp.zzEnv, resp.zzAppKey, resp.zzSecret)
                        showLoading(false)
                        RouterUtil.go(RestConstants.nativeModuleURL("/activity/home"), this@LoginActivity)
                        ITOUtils.login(this@LoginActivity)
                        // Finishing takes the login screen off the back stack, so Back from home
                        // does not return here.
                        finish()
                    }
                    .onFailed { _, message ->
                        this@LoginActivity.showMessage(string(R.string.notice), message)
                    }
                    .onCompleted {
                        showLoading(false)
                    }
                    .post()
        }

        // Called last, after every view is wired, so the dialog appears over a fully set-up
        // screen.
        setPermission()

    }

    /**
     * Does something only when the lowercased Build.MANUFACTURER equals the desc of that
     * ManufacturerConstants entry, the API level is 26 or higher, and
     * MyPreference.showPermissionDialog is still true. Both dialog buttons set the flag to false,
     * so after either choice the dialog is not offered again.
     */
    private fun setPermission() {
        val manufacturer = Build.MANUFACTURER.toLowerCase()
        if (manufacturer == ManufacturerConstants.MANUFACTURER_OPPO.desc) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!MyPreference.showPermissionDialog) return
                val handler = Handler()
                val dialog = MyDialog(
                    getString(R.string.dialog_request_permission_tips),
                    null,
                    {
                        MyPreference.showPermissionDialog = false
                        // The autostart settings intent is tried first. If starting it throws, the
                        // app details settings for this package are opened instead. If that also
                        // throws, only a toast is shown. After either launch succeeds, the app
                        // exits 1000 ms later through the Handler created above.
                        try {
                            val intent = PermissionUtil.getAutostartSettingIntent(this@LoginActivity)
                            startActivity(intent)
                            handler.postDelayed({
                                MyApp.getInstance().exit()
                            }, 1000)
                        } catch (e: Exception) {
                            try {
                                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                val uri = Uri.fromParts("package", packageName, null)
                                intent.data = uri
                                startActivity(intent)
                                handler.postDelayed({
                                    MyApp.getInstance().exit()
                                }, 1000)
                            } catch (e: Exception) {
                                ToastUtil.showShort(getString(R.string.dialog_request_permission_failed))
                            }
                        }
                    },
                    {
                        MyPreference.showPermissionDialog = false
                    }
                )
                // The fragment is added only when none tagged "myDialog" exists, which prevents a
                // second copy. commitNowAllowingStateLoss commits at once and does not throw if
                // the activity state has already been saved.
                if (!dialog.isAdded) {
                    val ft = supportFragmentManager.beginTransaction()
                    val fragmentByTag = supportFragmentManager.findFragmentByTag("myDialog")
                    if (null == fragmentByTag) {
                        ft.add(dialog, "myDialog")
                    }
                    ft.commitNowAllowingStateLoss()
                }
            }
        }
    }

    /**
     * The first step of the chain: tab bar, then work, then the work ad. Every error or failure
     * shows the error view with a retry that restarts here, so a retry always fetches all three
     * again.
     */
    fun initTabBar() {
        SlothString.request(RestConstants.TABBAR)
                .onSuccess(RespTabBar::class.java) { resp ->
                    if (resp.error()) {
                        showError(true) {
                            initTabBar()
                        }
                        return@onSuccess
                    }

                    initWork(resp)
                }
                .onFailed { _, _ ->
                    showError(true) {
                        initTabBar()
                    }
                }
                .get()
    }

    /**
     * Receives the tab bar result from initTabBar and passes it on to initWorkAdv together with
     * the work response.
     */
    fun initWork(bar: RespTabBar) {
        SlothString.request(RestConstants.WORK)
                .onSuccess(RespWork::class.java) { resp ->
                    if (resp.error()) {
                        showError(true) {
                            initTabBar()
                        }
                        return@onSuccess
                    }

                    initWorkAdv(bar, resp)
                }
                .onFailed { _, _ ->
                    showError(true) {
                        initTabBar()
                    }
                }
                .get()
    }

    fun initWorkAdv(bar: RespTabBar, work: RespWork) {
        SlothString.request(RestConstants.WORK_ADV)
                .onSuccess(RespWorkAd::class.java) { resp ->
                    if (resp.error()) {
                        showError(true) {
                            initTabBar()
                        }
                        return@onSuccess
                    }

                    // Sends all three responses to the home route, each serialised to a JSON
                    // string and nested in one JSON map under tabbar, work and adv, and then hides
                    // the error view.
                    RouterUtil.go(RestConstants.nativeModuleURL("/activity/home"), this@LoginActivity,
                            SlothGson.toJson(mapOf("tabbar" to SlothGson.toJson(bar), "work" to SlothGson.toJson(work), "adv" to SlothGson.toJson(resp))))
                    showError(false)
                }
                .onFailed { _, _ ->
                    showError(true) {
                        initTabBar()
                    }
                }
                .get()
    }

    /**
     * Back closes every other activity, then moves the task to the background instead of finishing
     * this one. Returning true consumes the key.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MyApp.getInstance().clearActivityExceptSelf(this)
            moveTaskToBack(true)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
