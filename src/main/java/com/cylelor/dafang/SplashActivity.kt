/*
 * Shows the splash layout, asks the server for a splash ad, and downloads the ad image into the
 * media directory when it is not already cached there. After three seconds it routes onward. Both
 * paths start from onCreate and run independently, sharing only MyPreference.adUrl. The download
 * writes that value and the navigation reads it, so the ad screen is chosen only if adUrl is
 * non-empty when the delay ends, whether it was set in this run or an earlier one. onDestroy stops
 * pending navigation.
 */
package com.cylelor.dafang

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import com.alibaba.android.arouter.facade.annotation.Route
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.SupportScheme
import com.cylelor.dafang.networks.responses.RespAd
import com.cylelor.dafang.persistent.MyPreference
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.SystemUtil
import com.calnonex.slothrestme.SlothString
import java.io.File
import java.io.IOException
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okio.BufferedSink
import okio.buffer
import okio.sink

@Route(path = RouterUtil.ROUTER_ACTIVITY_SPLASH)
class SplashActivity : BaseActivity() {
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * navigation posted from the coroutines runs on the main thread.
     */
    val handler = Handler()
    private var job: Job? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        getADImage()
        initBottomNavigation()
    }

    override fun onDestroy() {
        // This cancels the three-second job and drops any posted navigation, so a destroyed splash
        // never routes.
        job?.cancel()
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun getADImage() {
        SlothString.request(RestConstants.SPLASH_AD).onSuccess(RespAd::class.java) { ad ->
            if (ad.error()) {
                return@onSuccess
            }
            // An empty info clears the cached name, so the navigation step falls through to the
            // login module.
            if (ad.info.isEmpty()) {
                MyPreference.adUrl = ""
                return@onSuccess
            }
            val uri = Uri.parse(ad.info)
            uri?.let {
                val scheme = uri.scheme?.toLowerCase()
                scheme?.let {
                    if (scheme == SupportScheme.HTTP.text() || scheme == SupportScheme.HTTPS.text()) {
                        // The last path segment of the ad URL is used as the local file name
                        val fileName = ad.info.substring(ad.info.lastIndexOf("/") + 1)
                        if (fileName == MyPreference.adUrl && File(SystemUtil.getMediaPath(), fileName).exists() && File(SystemUtil.getMediaPath(), fileName).isFile) {
                            return@onSuccess
                        }
                        val request = Request.Builder().url(ad.info).header("idfv", SystemUtil.idfv()).build()
                        val client = OkHttpClient()
                        val call = client.newCall(request)
                        call.enqueue(object : Callback {
                            override fun onFailure(call: Call, e: IOException) {
                            }

                            @Throws(IOException::class)
                            override fun onResponse(call: Call, response: Response) {
                                var sink: BufferedSink? = null
                                try {
                                    // On a non-success status, adUrl keeps its previous value and
                                    // finally still closes the response.
                                    if (!response.isSuccessful) return
                                    sink = File(SystemUtil.getMediaPath(), fileName).sink().buffer()
                                    val body = response.body
                                    if (body != null) {
                                        sink.writeAll(body.source())
                                    }
                                    // The name is stored only after the sink is closed. Any
                                    // exception before this point leaves adUrl as it was.
                                    sink.close()
                                    MyPreference.adUrl = fileName
                                } catch (e: Exception) {
                                } finally {
                                    sink?.close()
                                    response.close()
                                }
                            }
                        })
                    }
                }
            }
        }.get()
    }

    private fun initBottomNavigation() {
        // A value of exactly 1 routes to the new-version module and does not finish the splash.
        // Any other value takes the ad/login path.
        if (MyPreference.isNewVersion == 1) {
            job = GlobalScope.launch {
                delay(3000)
                handler.post {
                    RouterUtil.go(RestConstants.nativeModuleURL("/modules/cylelor/new/version"), this@SplashActivity)
                }
            }
        } else {
            job = GlobalScope.launch {
                delay(3000)
                handler.post {
                    if (MyPreference.adUrl.isEmpty()) {
                        RouterUtil.go(RestConstants.nativeModuleURL("/modules/login"), this@SplashActivity)
                    } else {
                        RouterUtil.go(RestConstants.nativeModuleURL("/modules/cylelor/ad"), this@SplashActivity)
                    }
                    // The splash finishes one second after routing, in its own coroutine outside
                    // the job field.
                    GlobalScope.launch {
                        delay(1000)
                        finish()
                    }
                }
            }
        }
    }
}
