/*
 * Shows a screen of four buttons. Each button first runs ITOUtils.login, and only when that
 * callback reports success does it go on to an ITOUtils action or a route. The auth, bind and
 * files buttons first check one runtime permission. If it is already held they act at once; if the
 * system says a rationale should be shown they only show a toast; otherwise they request a set of
 * permissions tagged with one of the companion request codes. onRequestPermissionsResult matches
 * that code and runs the same action once every requested permission is granted, or else shows a
 * dialog that links to the app's system settings page.
 */
package com.cylelor.dafang.biz.ito

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat

import com.alibaba.android.arouter.facade.annotation.Route
import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.utils.ITOUtils
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.TimeUtil
import com.cylelor.dafang.utils.ToastUtil
import com.cylelor.dafang.utils.analysis.AnalyzeScene

@Route(path = RouterUtil.ROUTER_ACTIVITY_ITO)
@AnalyzeScene("/modules/mine/fzzzvc")
class ITOActivity : BaseActivity() {
    /**
     * These request codes tie each requestPermissions call to its branch in
     * onRequestPermissionsResult, so they must stay distinct. Their setters are private, so only
     * this class can change them.
     */
    companion object {
        var REQUEST_AUTH_CODE = 1001
            private set
        var REQUEST_FILE_CODE = 1002
            private set
        var REQUEST_BIND_CODE = 1003
            private set
    }

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ito)
        findViewById<FrameLayout>(R.id.back_ito).setOnClickListener {
            finish()
        }
        //先登录
        findViewById<RelativeLayout>(R.id.btn_auth).setOnClickListener {
            // When isFastClick returns true the listener returns before login, so that tap starts
            // neither a login nor a permission request.
            if (TimeUtil.isFastClick()) {
                return@setOnClickListener
            }
            // The callback body reads success and msg. On failure msg is shown as a short toast
            // and the button does nothing more.
            ITOUtils.login(this){
                showLoading(false)
                if (success) {
                    // Holding READ_EXTERNAL_STORAGE alone leads straight to ITOauthentication. The
                    // three-permission request below runs only when that permission is missing and
                    // no rationale is due. If a rationale is due, this code only toasts and never
                    // asks again, so the user must grant the permission through settings.
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        //申请权限
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this@ITOActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            //拒绝过了
                            ToastUtil.showLong("需要读写权限，请打开设置开启对应的权限")

                        } else {
                            //没拒绝过
                            ActivityCompat.requestPermissions(this@ITOActivity, arrayOf(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA
                            ), REQUEST_AUTH_CODE)
                        }
                    } else {
                        //可以获取
                        ITOUtils.ITOauthentication(this@ITOActivity)
                    }
                }else{
                    ToastUtil.showShort(msg)
                }
            }
        }
        // The confirm path has no permission step: a successful login leads directly to
        // ITOconfirmAgreement.
        findViewById<RelativeLayout>(R.id.btn_confirm).setOnClickListener {
            if (TimeUtil.isFastClick()) {
                return@setOnClickListener
            }
            //先登录
            ITOUtils.login(this){
                showLoading(false)
                if (success) {
                    ITOUtils.ITOconfirmAgreement(this@ITOActivity)
                }else{
                    ToastUtil.showShort(msg)
                }
            }
        }
        findViewById<RelativeLayout>(R.id.btn_bind).setOnClickListener {
            if (TimeUtil.isFastClick()) {
                return@setOnClickListener
            }
            //先登录
            ITOUtils.login(this){
                showLoading(false)
                if (success) {
                    // This path is gated on READ_PHONE_STATE. When it is already granted, ITObind
                    // is posted through a new Handler to run 1000 ms later. After a fresh grant,
                    // the REQUEST_BIND_CODE branch below calls ITObind with no delay.
                    if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        //申请权限
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this@ITOActivity, Manifest.permission.READ_PHONE_STATE)) {
                            //拒绝过了
                            ToastUtil.showLong("需要读写权限，请打开设置开启对应的权限")
                        } else {
                            //没拒绝过
                            ActivityCompat.requestPermissions(this@ITOActivity, arrayOf(Manifest.permission.READ_PHONE_STATE), REQUEST_BIND_CODE)
                        }
                    } else {
                        //可以获取
                        Handler().postDelayed({ITOUtils.ITObind(this@ITOActivity)},1000)
                    }
                }else{
                    ToastUtil.showShort(msg)
                }
            }

        }
        findViewById<RelativeLayout>(R.id.btn_files).setOnClickListener {
            if (TimeUtil.isFastClick()) {
                return@setOnClickListener
            }
            //先登录
            ITOUtils.login(this) {
                showLoading(false)
                if (success) {
                    // This path is gated on READ_EXTERNAL_STORAGE like the auth button, but the
                    // request adds RECORD_AUDIO for four permissions in all. Both the
                    // already-granted path and the granted result route to the same
                    // nativeModuleURL("/modules/ito/investor") target.
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        //申请权限
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this@ITOActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            //拒绝过了
                            ToastUtil.showLong("需要读写权限，请打开设置开启对应的权限")
                        } else {
                            //没拒绝过
                            ActivityCompat.requestPermissions(this@ITOActivity, arrayOf(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.RECORD_AUDIO
                            ), REQUEST_FILE_CODE)
                        }
                    } else {
                        //可以获取
                        RouterUtil.go(RestConstants.nativeModuleURL("/modules/ito/investor"))

                    }
                } else {
                    ToastUtil.showShort(msg)
                }
            }
        }
    }

    /**
     * Each branch requires grantResults.size to equal the number of permissions requested for that
     * code (3, 4 or 1), and every entry to be granted. An empty array, which Android delivers when
     * the request is interrupted, fails the size test and leads to the dialog. A request code not
     * listed here is ignored.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_AUTH_CODE) {
            // The results follow the request order WRITE, READ, CAMERA. For example, [GRANTED,
            // GRANTED, DENIED] fails the third test, so the dialog is shown instead of calling
            // ITOauthentication.
            if (grantResults.size == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                ITOUtils.ITOauthentication(this)
            } else {
                //取消授权
                val builder = AlertDialog.Builder(this)
                builder.setTitle("权限缺失")
                builder.setMessage("读写手机存储权限申请失败，请手动开启！")
                builder.setNegativeButton("取消") { dialog, which -> dialog.dismiss() }
                // "设置" (settings) dismisses the dialog and then opens the settings page, while
                // "取消" (cancel) only dismisses it.
                builder.setPositiveButton("设置") { dialog, which ->
                    dialog.dismiss()
                    // This action string is the one behind
                    // Settings.ACTION_APPLICATION_DETAILS_SETTINGS. With a package Uri built from
                    // this app's packageName, it opens this app's own details screen, where
                    // permissions can be switched on by hand.
                    val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                    intent.data = Uri.fromParts("package", packageName, null)
                    startActivity(intent)
                }
                val dialog = builder.create()
                dialog.show()
            }
        } else if (requestCode == REQUEST_FILE_CODE) {
            // The results follow the request order WRITE, READ, CAMERA, RECORD_AUDIO. Denying only
            // RECORD_AUDIO still blocks the route and shows the dialog.
            if (grantResults.size == 4 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED
                    && grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                RouterUtil.go(RestConstants.nativeModuleURL("/modules/ito/investor"))
            } else {
                //取消授权
                val builder = AlertDialog.Builder(this)
                builder.setTitle("权限缺失")
                builder.setMessage("读写手机存储权限申请失败，请手动开启！")
                builder.setNegativeButton("取消") { dialog, which -> dialog.dismiss() }
                builder.setPositiveButton("设置") { dialog, which ->
                    dialog.dismiss()
                    val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                    intent.data = Uri.fromParts("package", packageName, null)
                    startActivity(intent)
                }
                val dialog = builder.create()
                dialog.show()
            }
        } else if (requestCode == REQUEST_BIND_CODE) {
            // Only the single READ_PHONE_STATE result is checked. The failure dialog's message
            // here is about phone state rather than storage.
            if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ITOUtils.ITObind(this)
            } else {
                //取消授权
                val builder = AlertDialog.Builder(this)
                builder.setTitle("权限缺失")
                builder.setMessage("获取手机状态权限缺失，请手动开启！")
                builder.setNegativeButton("取消") { dialog, which -> dialog.dismiss() }
                builder.setPositiveButton("设置") { dialog, which ->
                    dialog.dismiss()
                    val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                    intent.data = Uri.fromParts("package", packageName, null)
                    startActivity(intent)
                }
                val dialog = builder.create()
                dialog.show()
            }
        }
    }
}
