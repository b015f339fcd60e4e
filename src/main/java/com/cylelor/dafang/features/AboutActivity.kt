/*
 * Shows the installed version and an "about" menu, and checks for a newer release once when the
 * screen opens and again whenever the user asks. Upgrade data comes from SystemUtil.checkUpgrade,
 * whose block receiver supplies info, force and batch. A found update goes to showUpdate. That
 * method chains a non-cancelable UpdateDialog into a ProgressDialog, which tracks the APK download
 * and then starts installation.
 */
package com.cylelor.dafang.features

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.extensions.string
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.models.Batch
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.SystemUtil
import com.cylelor.dafang.utils.analysis.AnalyzeScene
import com.cylelor.dafang.utils.analysis.AnalyzeUtils
import com.cylelor.dafang.widget.ProgressDialog
import com.cylelor.dafang.widget.UpdateDialog

@Route(path = RouterUtil.ROUTER_ACTIVITY_ABOUT)
@AnalyzeScene("/modules/cylelor/about")
class AboutActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        findViewById<FrameLayout>(R.id.about_back).setOnClickListener {
            finish()
        }

        // The label shows the newer version when info is non-null and falls back to the installed
        // version otherwise, and the dot is visible only in the first case.
        SystemUtil.checkUpgrade {
            if (info != null) {
                findViewById<AppCompatTextView>(R.id.about_new_version).text = getString(R.string.about_new_version, info?.version)
                findViewById<View>(R.id.about_new_dot).visibility = View.VISIBLE
            } else {
                findViewById<AppCompatTextView>(R.id.about_new_version).text = getString(R.string.about_new_version, SystemUtil.version())
                findViewById<View>(R.id.about_new_dot).visibility = View.GONE
            }
        }

        // The title always shows the installed version, whatever the upgrade check returns.
        findViewById<AppCompatTextView>(R.id.about_title).text =
            getString(R.string.about_version, SystemUtil.version())

        findViewById<RelativeLayout>(R.id.about_introduction_btn).setOnClickListener {
            RouterUtil.go(RestConstants.aboutApp(), this)
        }
        findViewById<RelativeLayout>(R.id.about_update_history_btn).setOnClickListener {
            RouterUtil.go(RestConstants.updateHistory(), this)
        }
        findViewById<RelativeLayout>(R.id.about_check_update).setOnClickListener {
            SystemUtil.checkUpgrade {
                // showUpdate returns Unit, which is non-null, so the elvis branch runs only when
                // info is null and the "no update" message appears.
                info?.let { upgrade ->
                    showUpdate(force, upgrade.content, upgrade.android)
                } ?: showMessage(
                    string(R.string.about_check_update),
                    string(R.string.about_no_update)
                )
                // This runs after the dialog or message in both cases, and an event is sent only
                // when Batch.copy returns non-null, with its eventId set before onEvent.
                val b = Batch.copy(batch)
                b?.let {
                    it.eventId = "PersonalCenter016"
                    AnalyzeUtils.getInstance().onEvent(it)
                }
            }
        }
    }

    /**
     * Setting isCancelable to false on both dialog fragments stops back presses and outside
     * touches from dismissing them, so they close only through code.
     */
    fun showUpdate(force: Boolean, content: String, url: String) {
        val update = UpdateDialog(force)
        val progressDialog = ProgressDialog()
        update.isCancelable = false
        progressDialog.isCancelable = false
        update.setContent(content)
        update.setClickBlock {
            // The download starts only when the click block's download flag is true, and any other
            // click leaves the update dialog's own handling in charge.
            if (download) {
                SystemUtil.downloadUpdateApk(url) {
                    // -1 signals that the download failed
                    if (progress == -1) {
                        progressDialog.dismissAllowingStateLoss()
                        return@downloadUpdateApk
                    }
                    // The progress dialog is attached on the first progress callback, and
                    // commitNow makes isAdded true right away, so later callbacks skip this block;
                    // the tag lookup also keeps a second copy from being added.
                    if (!progressDialog.isAdded) {
                        supportFragmentManager.beginTransaction()?.let {
                            if (supportFragmentManager.findFragmentByTag("progressDialog") == null) {
                                it.add(progressDialog, "progressDialog")
                            }
                            it.commitNowAllowingStateLoss()
                        }
                    }
                    progressDialog.setContent(progress)
                    // At 100 the dialog is closed, a toast shows the file path, and startInstall
                    // receives the downloaded file.
                    if (progress == 100) {
                        progressDialog.dismissAllowingStateLoss()
                        SystemUtil.showToast("安装包下载路径" + file)
                        startInstall(file)
                    }
                }
            }
        }
        // The isAdded check and the "updateDialog" tag lookup keep the update dialog from being
        // added twice.
        if (!update.isAdded) {
            supportFragmentManager.beginTransaction()?.let {
                if (supportFragmentManager.findFragmentByTag("updateDialog") == null) {
                    it.add(update, "updateDialog")
                }
                it.commitNowAllowingStateLoss()
            }
        }
    }
}
