/*
 * Shows the per-type message settings fetched from the server, and opens the system notification
 * settings for this app. onCreate sets the layout and calls initView, which wires the back button,
 * the system-settings row and the RecyclerView with its adapter. It then calls querySetting, which
 * turns each server group into a SettingModule and hands the list to that same adapter. A failed
 * or error response leaves the list as it was.
 */
package com.cylelor.dafang.homepages.mine.setting

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.homepages.mine.setting.adapter.SettingAdapter
import com.cylelor.dafang.homepages.mine.setting.module.SettingModule
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.responses.RespMessageSettingGroup
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.analysis.AnalyzeScene
import com.calnonex.slothrestme.SlothString

@Route(path = RouterUtil.ROUTER_ACTIVITY_SETTING)
@AnalyzeScene("/modules/cylelor/setting")
class SettingActivity : BaseActivity() {

    /**
     * Created along with the activity, so it already exists when initView attaches it and when the
     * request callback fills it.
     */
    val adapter = SettingAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        // Views are wired before the request starts, so the adapter is already attached to the
        // RecyclerView when data arrives.
        this.initView()
        querySetting()
    }

    private fun querySetting() {
        // A new list is built on each call, so the rows come only from this response.
        val list = mutableListOf<SettingModule>()
        SlothString.request(RestConstants.QUERY_MESSAGE_SETTING)
            .onSuccess(RespMessageSettingGroup::class.java) {
                // On an error response the adapter is not touched, so it keeps showing whatever it
                // had, which is nothing on first load.
                if (it.error()) return@onSuccess
                // Each server entry maps one-to-one onto a row: msgTypeName becomes the title,
                // msgType the type and msgStatus the status, so three entries give three rows.
                for (putMessage in it.info) {
                    val module = SettingModule()
                    module.title = putMessage.msgTypeName
                    module.type = putMessage.msgType
                    module.status = putMessage.msgStatus
                    list.add(module)
                }
                adapter.setData(list)
            }
            .get()
    }

    private fun initView() {
        findViewById<FrameLayout>(R.id.setting_back).setOnClickListener { finish() }
        findViewById<LinearLayout>(R.id.ll_invoke_setting).setOnClickListener { invokeAndroidSystemSetting() }
        val view = findViewById<RecyclerView>(R.id.rv_setting)
        view.layoutManager = LinearLayoutManager(this)
        view.adapter = adapter
    }

    fun invokeAndroidSystemSetting() {
        val intent = Intent()
        // On API 26 and later, the app notification settings screen is opened with both the
        // platform extra keys and the plain app_package/app_uid keys set to this package and uid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
            intent.putExtra("android.provider.extra.CHANNEL_ID", applicationInfo.uid)
            intent.putExtra("app_package", packageName)
            intent.putExtra("app_uid", applicationInfo.uid)
        } else {
            // On older releases this opens the app details screen through a package: URI built
            // from this app's package name.
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.data = Uri.fromParts("package", applicationContext.packageName, null)
        }
        this.startActivity(intent)
    }
}
