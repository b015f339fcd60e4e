/*
 * Shows a full-screen ad image read from a file in the media directory, named by
 * MyPreference.adUrl. After 3 seconds it routes to the login module, and one second later it
 * finishes itself. The timer is a GlobalScope coroutine kept in adJob.
 */
package com.cylelor.crm.mobile.features

import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.baseutils.BaseActivity
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.persistent.MyPreference
import com.cylelor.crm.mobile.utils.RouterUtil
import com.cylelor.crm.mobile.utils.SystemUtil
import com.cylelor.crm.mobile.utils.analysis.AnalyzeScene
import com.cylelor.crm.mobile.widget.glide.GlideApp
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File

@AnalyzeScene("/modules/cylelor/ad")
class AdActivity : BaseActivity() {

    private var adJob: Job? = null

    override fun setStatusBarColor() {
        fullTheme(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ad)

        GlideApp.with(this).load(File(SystemUtil.getMediaPath(), MyPreference.adUrl)).into(findViewById<AppCompatImageView>(R.id.ad_image))

        // GlobalScope is not bound to this activity, so the cancel in onDestroy is the only thing
        // that stops the navigation and finish if the user leaves early.
        adJob = GlobalScope.launch {
            delay(3000)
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
