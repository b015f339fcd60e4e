/*
 * Full-screen ad page that shows an image from the local media directory, with the file name taken
 * from MyPreference.adUrl. A coroutine waits 3 s, routes to the login module, then waits 1 s more
 * and closes this screen. If the activity is destroyed first, onDestroy cancels that coroutine and
 * both steps are skipped.
 */
package com.cylelor.dafang.features

import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import com.alibaba.android.arouter.facade.annotation.Route
import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.persistent.MyPreference
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.SystemUtil
import com.cylelor.dafang.utils.analysis.AnalyzeScene
import com.cylelor.dafang.widget.glide.GlideApp
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File

@Route(path = RouterUtil.ROUTER_ACTIVITY_AD)
@AnalyzeScene("/modules/cylelor/ad")
class AdActivity : BaseActivity() {
    /**
     * This holds the timer coroutine so onDestroy can cancel it. It is null only before onCreate.
     */
    private var adJob: Job? = null
    override fun setStatusBarColor() {
        fullTheme(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ad)
        GlideApp.with(this)
            .load(File(SystemUtil.getMediaPath(), MyPreference.adUrl))
            .into(findViewById<AppCompatImageView>(R.id.ad_image))

        // The total lifetime is 4 s: 3000 ms until navigation, then 1000 ms until finish.
        adJob = GlobalScope.launch {
            delay(3000L)
            RouterUtil.go(RestConstants.nativeModuleURL("/modules/login"), this@AdActivity)
            delay(1000)
            finish()
        }
    }

    override fun onDestroy() {
        adJob?.cancel()
        super.onDestroy()
    }
}
