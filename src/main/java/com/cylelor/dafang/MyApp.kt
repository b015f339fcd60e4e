package com.cylelor.dafang

import android.app.Activity
import android.app.Application
import android.net.Uri
import com.alibaba.android.arouter.launcher.ARouter
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.responses.RespLogin
import com.cylelor.dafang.persistent.MyPreference
import com.cylelor.dafang.utils.RouterUtil
import com.calnonex.slothrestme.SlothCache
import com.calnonex.slothrestme.SlothClient
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.File
import java.lang.ref.WeakReference

class MyApp : Application() {

    /**
     * Shares pages to WeChat.
     */
    var wxApi: IWXAPI? = null

    private var topActivity: WeakReference<Activity>? = null

    private var expiredUser: RespLogin? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
        ARouter.init(this)
        Foreground.init(this)
        // Responses of requests marked cache are kept here and handed back first next time.
        SlothClient.cache = SlothCache(File(cacheDir, "sloth"), 10L * 1024 * 1024)
        // The app's server answers 401 when the login has expired: back to login, once for all the
        // requests of that login that fail with it (the handlers run on background threads).
        SlothClient.codeHandlers["401_" + Uri.parse(RestConstants.HOST).host] = { _, _ ->
            synchronized(this) {
                val user = MyPreference.getUser()
                if (user != null && user !== expiredUser) {
                    expiredUser = user
                    RouterUtil.gotoLogin(this)
                }
            }
        }
        wxApi = WXAPIFactory.createWXAPI(this, null)
    }

    fun setTopActivity(activity: WeakReference<Activity>) {
        topActivity = activity
    }

    /**
     * Closes every screen of the app.
     */
    fun exit() {
        Foreground.get().finishAll()
    }

    fun clearActivityExceptSelf(self: Activity) {
        Foreground.get().finishAllExceptSelf(self)
    }

    companion object {
        lateinit var instance: MyApp
            private set

        @JvmName("app")
        fun getInstance() = instance
    }
}
