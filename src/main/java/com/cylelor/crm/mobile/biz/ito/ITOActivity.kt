/*
 * Screen with four actions, authentication, agreement confirmation, binding and a files entry,
 * each of which first runs ITOUtils.login and acts only when the callback reports success. On
 * success, each action except confirmation checks one runtime permission. If it is missing, the
 * action either shows a toast when a rationale is due or requests a permission set under its own
 * request code. onRequestPermissionsResult matches that code and resumes the same action once
 * every requested permission is granted. Otherwise it shows a dialog that can open the app's
 * system settings page.
 */
package com.cylelor.crm.mobile.biz.ito

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.baseutils.BaseActivity
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.utils.ITOUtils
import com.cylelor.crm.mobile.utils.RouterUtil
import com.cylelor.crm.mobile.utils.TimeUtil
import com.cylelor.crm.mobile.utils.ToastUtil
import com.cylelor.crm.mobile.utils.analysis.AnalyzeScene
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

@AnalyzeScene("/modules/mine/fzzzvc")
class ITOActivity : BaseActivity() {

    /**
     * Request codes tie each permission request to its branch in onRequestPermissionsResult. They
     * must stay distinct, and each must be passed only by the button whose action that branch
     * resumes.
     */
    companion object {
        val REQUEST_AUTH_CODE: Int = 1001
        val REQUEST_FILE_CODE: Int = 1002
        val REQUEST_BIND_CODE: Int = 1003
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ito)
        findViewById<FrameLayout>(R.id.back_ito).setOnClickListener {
            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        // Authentication action. Checking for and requesting permissions happens only after login
        // reports success, never before.
        findViewById<RelativeLayout>(R.id.btn_auth).setOnClickListener {
            // A rejected fast click is still reported to the click tracker before returning, so
            // analytics sees both paths.
            if (TimeUtil.isFastClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
                return@setOnClickListener
            }
            // The callback reads success and msg without qualification, so the activity is named
            // explicitly as this@ITOActivity wherever it is needed.
            ITOUtils.login(this) {
                // showLoading(false) runs first, so it applies on both the success and the failure
                // path.
                showLoading(false)
                if (success) {
                    // Only READ_EXTERNAL_STORAGE decides the branch. If it is already granted,
                    // authentication proceeds without checking the other permissions in the
                    // request below.
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                        // When a rationale is due, the user only sees a toast and no request is
                        // made, so the action stops here until the permission is granted in
                        // settings.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this@ITOActivity,
                                Manifest.permission.READ_EXTERNAL_STORAGE)) {

                            ToastUtil.showLong("需要读写权限，请打开设置开启对应的权限")
                        } else {
                            // The order of this array sets the order of grantResults, and the
                            // REQUEST_AUTH_CODE branch expects exactly these three entries.
                            val permissionsModify = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                            ActivityCompat.requestPermissions(this@ITOActivity, permissionsModify, REQUEST_AUTH_CODE)

                        }
                    } else {
                        ITOUtils.ITOauthentication(this@ITOActivity)
                    }
                } else {
                    ToastUtil.showShort(msg)
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        findViewById<RelativeLayout>(R.id.btn_confirm).setOnClickListener {
            if (TimeUtil.isFastClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
                return@setOnClickListener
            }
            // Confirmation needs no runtime permission, so a successful login leads straight to
            // the agreement step.
            ITOUtils.login(this) {
                showLoading(false)
                if (success) {
                    ITOUtils.ITOconfirmAgreement(this@ITOActivity)
                } else {
                    ToastUtil.showShort(msg)
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        findViewById<RelativeLayout>(R.id.btn_bind).setOnClickListener {
            if (TimeUtil.isFastClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
                return@setOnClickListener
            }
            ITOUtils.login(this) {
                showLoading(false)
                if (success) {
                    // Binding is gated on READ_PHONE_STATE, which is also the only permission it
                    // requests.
                    if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {

                        if (ActivityCompat.shouldShowRequestPermissionRationale(this@ITOActivity,
                                Manifest.permission.READ_PHONE_STATE)) {

                            ToastUtil.showLong("需要读写权限，请打开设置开启对应的权限")
                        } else {
                            ActivityCompat.requestPermissions(this@ITOActivity,
                                arrayOf(Manifest.permission.READ_PHONE_STATE), REQUEST_BIND_CODE)
                        }
                    } else {
                        // The one-second delay applies only when the permission was already
                        // granted. After a fresh grant, onRequestPermissionsResult calls ITObind
                        // immediately.
                        Handler().postDelayed(
                            {
                                ITOUtils.ITObind(this@ITOActivity)
                            }, 1000
                        )
                    }
                } else {
                    ToastUtil.showShort(msg)
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

        findViewById<RelativeLayout>(R.id.btn_files).setOnClickListener {
            if (TimeUtil.isFastClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
                return@setOnClickListener
            }
            ITOUtils.login(this) {
                showLoading(false)
                if (success) {
                    // Same READ_EXTERNAL_STORAGE gate as authentication, but the request below
                    // adds RECORD_AUDIO, making four permissions in total.
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                        if (ActivityCompat.shouldShowRequestPermissionRationale(this@ITOActivity,
                                Manifest.permission.READ_EXTERNAL_STORAGE)) {

                            ToastUtil.showLong("需要读写权限，请打开设置开启对应的权限")
                        } else {
                            val permissionsModify = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                            ActivityCompat.requestPermissions(this@ITOActivity, permissionsModify, REQUEST_FILE_CODE)

                        }
                    } else {
                        // The same route is opened from the REQUEST_FILE_CODE branch after a
                        // grant, so both places must change together.
                        RouterUtil.go(
                            RestConstants.nativeModuleURL(
                                "/modules/ito/investor"
                            )
                        )
                    }
                } else {
                    ToastUtil.showShort(msg)
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }

    }


    /**
     * A cancelled request delivers an empty grantResults array. That fails each size check and
     * falls through to the missing-permission dialog.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_AUTH_CODE) {
            // The size and index checks require every requested permission. For example, [GRANTED,
            // GRANTED, DENIED] has size 3 but fails at index 2, so the dialog is shown instead of
            // authentication.
            if (grantResults.size == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED
                && grantResults[2] == PackageManager.PERMISSION_GRANTED) {

                ITOUtils.ITOauthentication(this)
            } else {
                // The dialog offers only cancel or settings and never requests the permission
                // again, so retrying means tapping the button again.
                val builder = AlertDialog.Builder(this)
                builder.setTitle("权限缺失")
                builder.setMessage("读写手机存储权限申请失败，请手动开启！")
                builder.setNegativeButton("取消") { di: DialogInterface?, i: Int ->

                    di!!.dismiss()
                    SensorsDataAutoTrackHelper.trackDialog(di, i)
                }
                // The package-scheme URI built from this app's packageName makes
                // ACTION_APPLICATION_DETAILS_SETTINGS open this app's own details page.
                builder.setPositiveButton("设置") { di: DialogInterface?, i: Int ->

                    di!!.dismiss()
                    val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)

                    val uri = Uri.fromParts("package", packageName, null)

                    intent.data = uri
                    startActivity(intent)
                    SensorsDataAutoTrackHelper.trackDialog(di, i)
                }
                builder.create().show()
            }
        } else if (requestCode == REQUEST_FILE_CODE) {
            // All four entries must be granted, matching the order of the REQUEST_FILE_CODE array.
            // For example, [GRANTED, GRANTED, GRANTED, DENIED] fails on RECORD_AUDIO and shows the
            // dialog.
            if (grantResults.size == 4 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED
                && grantResults[2] == PackageManager.PERMISSION_GRANTED
                && grantResults[3] == PackageManager.PERMISSION_GRANTED) {

                RouterUtil.go(
                    RestConstants.nativeModuleURL(
                        "/modules/ito/investor"
                    )
                )
            } else {
                val builder = AlertDialog.Builder(this)
                builder.setTitle("权限缺失")
                builder.setMessage("读写手机存储权限申请失败，请手动开启！")
                builder.setNegativeButton("取消") { di: DialogInterface?, i: Int ->

                    di!!.dismiss()
                    SensorsDataAutoTrackHelper.trackDialog(di, i)
                }
                builder.setPositiveButton("设置") { di: DialogInterface?, i: Int ->

                    di!!.dismiss()
                    val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)

                    val uri = Uri.fromParts("package", packageName, null)

                    intent.data = uri
                    startActivity(intent)
                    SensorsDataAutoTrackHelper.trackDialog(di, i)
                }
                builder.create().show()
            }
        } else if (requestCode == REQUEST_BIND_CODE) {
            // A single entry is expected because the bind request asks only for READ_PHONE_STATE.
            if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                ITOUtils.ITObind(this)
            } else {
                // This dialog repeats the other two except for its message, which refers to the
                // phone-state permission rather than storage.
                val builder = AlertDialog.Builder(this)
                builder.setTitle("权限缺失")
                builder.setMessage("获取手机状态权限缺失，请手动开启！")
                builder.setNegativeButton("取消") { di: DialogInterface?, i: Int ->

                    di!!.dismiss()
                    SensorsDataAutoTrackHelper.trackDialog(di, i)
                }
                builder.setPositiveButton("设置") { di: DialogInterface?, i: Int ->

                    di!!.dismiss()
                    val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)

                    val uri = Uri.fromParts("package", packageName, null)

                    intent.data = uri
                    startActivity(intent)
                    SensorsDataAutoTrackHelper.trackDialog(di, i)
                }
                builder.create().show()
            }
        }
    }
}
