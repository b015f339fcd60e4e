/*
 * Shows the splash screen and holds startup until the user accepts the privacy terms, with the
 * consent kept in a preference flag. On first run an agreement dialog is shown, with a clickable
 * link to the privacy page. Agreeing stores the flag, initializes third-party SDKs and starts
 * navigation. Disagreeing shows a prompt that either reopens the agreement or exits the process.
 * Separately, onCreate fetches splash-ad info, downloads the image into the media directory and
 * records its file name, which later decides whether navigation goes to the ad or login module.
 */
package com.cylelor.crm.mobile

import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View

import androidx.core.content.ContextCompat

import com.cylelor.crm.mobile.baseutils.BaseActivity
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.networks.SupportScheme
import com.cylelor.crm.mobile.networks.responses.RespAd
import com.cylelor.crm.mobile.persistent.MyPreference
import com.cylelor.crm.mobile.utils.RouterUtil
import com.cylelor.crm.mobile.utils.SystemUtil
import com.cylelor.dafang.widget.CommonV2Dialog
import com.cylelor.dafang.widget.FzClickableSpan
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.calnonex.slothrestme.SlothString

import kotlinx.coroutines.GlobalScope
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

import java.io.File
import java.io.IOException

class SplashActivity : BaseActivity() {
    /**
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper; the delayed coroutines use it to route from the UI thread.
     */
    val handler = Handler()
    /**
     * Both dialogs are built lazily on first use and reused, so switching back and forth between
     * the agreement and the prompt shows the same instances.
     */
    private var mAgreementDialog: CommonV2Dialog? = null
    private var mDisagreePromptDialog: CommonV2Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Runs before the consent check, so the ad request is made whether or not the user has
        // agreed yet.
        getADImage()
        // Defaults to false, so a fresh install sees the dialog; once stored as true, startup goes
        // straight to the delayed navigation.
        if (!MyPreference.getBoolean("is_agreed_privacy", false)) {
            showAgreementDialog()
        } else {
            initBottomNavigation()
        }
    }

    private fun showAgreementDialog() {
        if (mAgreementDialog == null) {
            mAgreementDialog = CommonV2Dialog(this)
            mAgreementDialog?.setV2Title(R.string.privacy_security_guide)
            mAgreementDialog?.setMessageHighlightColor(Color.TRANSPARENT)
            val text = getString(R.string.privacy_security_guide_description)
            val privacyText = getString(R.string.fz_privacy_security_guide)
            // Returns -1 when the link text does not appear in the description, and the message is
            // then left as plain text with no clickable link.
            val privacyTextStart = text.indexOf(privacyText)
            var message: SpannableStringBuilder
            message = SpannableStringBuilder(text)
            if (privacyTextStart != -1) {
                // The span covers exactly the link text: with a start of 12 and a link length of
                // 8, it spans [12, 20).
                message.setSpan(object : FzClickableSpan(ContextCompat.getColor(this, R.color._ff6023), false) {
                    override fun onClick(widget: View) {
                        super.onClick(widget)
                        RouterUtil.go(
                                RestConstants.PRIVACY_URL,
                                null,
                                null,
                                "大方APP用户隐私安全政策"
                        )
                        SensorsDataAutoTrackHelper.trackViewOnClick(widget)
                    }
                }, privacyTextStart, privacyTextStart + privacyText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            mAgreementDialog?.setV2Message(message)
            mAgreementDialog?.setOkText(R.string.agree)
            mAgreementDialog?.setOnClickOkListener(View.OnClickListener {
                mAgreementDialog?.dismiss()
                // The flag is written before the SDKs are initialized and navigation is scheduled,
                // so the next launch skips the dialog.
                MyPreference.putBoolean("is_agreed_privacy", true)
                MyApp.getInstance().initThirdSdk()
                initBottomNavigation()

                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            })
            mAgreementDialog?.setCancelText(R.string.disagree)
            mAgreementDialog?.setOnClickCancelListener(View.OnClickListener {
                mAgreementDialog?.dismiss()
                showDisagreePrompt()

                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            })
            // Both dialogs block the back key and outside touches, so the user can only leave them
            // through one of the two buttons.
            mAgreementDialog?.setCancelable(false)
            mAgreementDialog?.setCanceledOnTouchOutside(false)
        }
        // Skips showing when the dialog is already visible or the activity is finishing, which
        // avoids showing a window on a dying activity.
        if (!mAgreementDialog!!.isShowing() && !isFinishing()) {
            mAgreementDialog?.show()
        }
    }

    private fun showDisagreePrompt() {
        if (mDisagreePromptDialog == null) {
            mDisagreePromptDialog = CommonV2Dialog(this)
            mDisagreePromptDialog?.setV2Title(R.string.privacy_security_guide_title2)
            mDisagreePromptDialog?.setV2Message(R.string.privacy_security_guide_description2)
            mDisagreePromptDialog?.setOkText(R.string.continue_use)
            mDisagreePromptDialog?.setOnClickOkListener(View.OnClickListener {
                mDisagreePromptDialog?.dismiss()
                showAgreementDialog()
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            })
            mDisagreePromptDialog?.setCancelText(R.string.exit)
            mDisagreePromptDialog?.setOnClickCancelListener(View.OnClickListener {
                mDisagreePromptDialog?.dismiss()
                System.exit(0)
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            })
            mDisagreePromptDialog?.setCancelable(false)
            mDisagreePromptDialog?.setCanceledOnTouchOutside(false)
        }
        if (!mDisagreePromptDialog!!.isShowing() && !isFinishing()) {
            mDisagreePromptDialog?.show()
        }
    }

    private fun getADImage() {
        SlothString.request(RestConstants.SPLASH_AD)
                .onSuccess(RespAd::class.java) { ad ->
                    if (ad.error()) return@onSuccess
                    // An empty info clears the stored name, so the next routing decision goes to
                    // the login module.
                    if (ad.info.isEmpty()) {// no AD
                        MyPreference.setAdUrl("")
                        return@onSuccess
                    }
                    val uri = Uri.parse(ad.info)
                    if (uri != null && uri.scheme != null) {
                        // Only http and https links are downloaded; any other scheme returns early
                        // and leaves the stored name as it was.
                        if (uri.scheme!!.toLowerCase() != SupportScheme.HTTP.text()
                                && uri.scheme!!.toLowerCase() != SupportScheme.HTTPS.text()) {
                            return@onSuccess
                        }
                        // The last path segment becomes both the local file name and the stored
                        // value; for example, a path ending in "/img/x.png" gives "x.png".
                        val fileName = ad.info.substring(ad.info.lastIndexOf("/") + 1)
                        // The download is skipped only when the same name is already stored and
                        // that file still exists on disk.
                        if (fileName == MyPreference.getAdUrl()) {
                            val localFile = File(SystemUtil.getMediaPath(), fileName)
                            if (localFile.exists() && localFile.isFile) return@onSuccess
                        }
                        val request = Request.Builder().url(ad.info).header("idfv", SystemUtil.idfv()).build()
                        val call = OkHttpClient().newCall(request)
                        call.enqueue(object : Callback {
                            // A failed request keeps whatever name was stored before.
                            override fun onFailure(call: Call, e: IOException) {}
                            @Throws(IOException::class)
                            override fun onResponse(call: Call, response: Response) {
                                var sink: BufferedSink? = null
                                try {
                                    // A non-2xx response returns early; the finally block still
                                    // closes the response.
                                    if (!response.isSuccessful) return
                                    sink = File(SystemUtil.getMediaPath(), fileName).sink().buffer()
                                    response.body()?.let { sink.writeAll(it.source()) }
                                    sink.close()
                                    // The name is recorded only after the body has been fully
                                    // written, so routing never sees a name whose download did not
                                    // finish.
                                    MyPreference.setAdUrl(fileName)
                                } catch (e: Exception) {
                                } finally {
                                    // Closing again here covers the exception path; the sink stays
                                    // null if the file could not be opened.
                                    sink?.close()
                                    response.close()
                                }
                            }
                        })
                    }
                }
                .get()
    }

    private fun initBottomNavigation() {
        // A value of 1 routes to the new-version module; this branch schedules no finish, so the
        // splash stays on the back stack.
        if (MyPreference.isNewVersion() == 1) {
            GlobalScope.launch {
                // The three-second wait runs off the main thread, and the routing is then posted
                // back through the handler.
                delay(3000)
                handler.post {
                    // Routing is dropped if the user left or the activity was destroyed during the
                    // wait.
                    if (isFinishing || isDestroyed) return@post
                    RouterUtil.go(RestConstants.nativeModuleURL("/modules/cylelor/new/version"), this@SplashActivity)
                }
            }
        } else {
            GlobalScope.launch {
                delay(3000)
                handler.post {
                    if (isFinishing || isDestroyed) return@post
                    // The name is read at routing time, so a download that finished during the
                    // three-second wait already counts.
                    if (MyPreference.getAdUrl().isEmpty()) {// no front cover
                        RouterUtil.go(RestConstants.nativeModuleURL("/modules/login"), this@SplashActivity)
                    } else {
                        RouterUtil.go(RestConstants.nativeModuleURL("/modules/cylelor/ad"), this@SplashActivity)
                    }
                    GlobalScope.launch {
                        // The splash stays open for one more second after the route call before it
                        // is finished.
                        delay(1000)
                        finish()
                    }
                }
            }
        }
    }
}
