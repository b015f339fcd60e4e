/*
 * Runs the settings screen: it wires the back, notification-settings, privacy and unregister
 * buttons, attaches a list adapter, then requests the message settings and fills the list from the
 * response. Each click handler performs its action first and then reports the click to the
 * analytics helper. The notification button picks a system settings page according to the Android
 * version.
 */
package com.cylelor.crm.mobile.homepages.mine.setting

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.recyclerview.widget.LinearLayoutManager
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.baseutils.BaseActivity
import com.cylelor.crm.mobile.homepages.mine.setting.adapter.SettingAdapter
import com.cylelor.crm.mobile.homepages.mine.setting.module.SettingModule
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.networks.responses.RespMessageSettingGroup
import com.cylelor.crm.mobile.utils.RouterUtil
import com.cylelor.crm.mobile.utils.analysis.AnalyzeScene
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.calnonex.slothrestme.SlothString
import kotlinx.android.synthetic.main.activity_setting.*

@AnalyzeScene(value = "/modules/cylelor/setting")
class SettingActivity : BaseActivity() {

    // Created with the activity and attached in initView, so querySetting can fill it whenever the
    // response arrives.
    val adapter = SettingAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, because the synthetic view references read their
        // views from it.
        setContentView(R.layout.activity_setting)
        initView()
        querySetting()
    }

    private fun querySetting() {
        val data = mutableListOf<SettingModule>()
        SlothString.request(RestConstants.QUERY_MESSAGE_SETTING)
                .onSuccess(RespMessageSettingGroup::class.java) {
                    // On an error response the list is left unchanged.
                    if (it.error()) {
                        return@onSuccess
                    }
                    // Each info entry becomes one SettingModule holding its type name, type and
                    // status, kept in response order.
                    it.info.forEach {
                        SettingModule().apply {
                            title = it.msgTypeName
                            type = it.msgType
                            status = it.msgStatus
                        }.apply {
                            data.add(this)
                        }
                    }
                    adapter.setData(data)
                }
                .get()
    }

    private fun initView() {
        setting_back.setOnClickListener {
            // Calling finish does not end this lambda, so the click is still tracked after the
            // screen starts closing.
            finish()
            //渠道统计回调
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        ll_invoke_setting.setOnClickListener {
            invokeAndroidSystemSetting()
            //渠道统计回调
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
         cl_privacy.setOnClickListener {
                // Hands the privacy URL to RouterUtil.go, passing a Chinese label as toastName.
                RouterUtil.go(RestConstants.PRIVACY_URL,toastName = "大方APP用户隐私安全政策")
                //渠道统计回调
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
         }
         cl_unregist.setOnClickListener {
                RouterUtil.go(RestConstants.UNREGIST_URL,toastName = "注销用户账号")
                //渠道统计回调
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
         }
        rv_setting.layoutManager = LinearLayoutManager(this)
        rv_setting.adapter = adapter
    }

    fun invokeAndroidSystemSetting() {
        val intent = Intent()
        // API 26 (Android 8.0) and above open the app's notification settings; older versions open
        // the app details page built from a package: URI.
        if (Build.VERSION.SDK_INT >= 26) {
            // android 8.0引导
            intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, applicationInfo.uid)
            intent.putExtra("app_package", packageName)
            intent.putExtra("app_uid", applicationInfo.uid)
        } else {
            // android 8.0以下
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", applicationContext.packageName, null)
        }
        startActivity(intent)
    }

}
