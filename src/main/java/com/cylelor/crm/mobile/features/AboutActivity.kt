/*
 * Shows the about screen: the installed version in the title, a label and dot for whether a newer
 * version exists, and rows that route to an introduction page and an update history page. On open
 * it asks SystemUtil.checkUpgrade once to fill the version label. Tapping check update asks again,
 * then either opens the update dialog or shows a no-update message, and logs an analytics event
 * either way. showUpdate connects the update dialog to the APK download, moves a progress dialog
 * with each download callback, and passes the finished file to startInstall.
 */
package com.cylelor.crm.mobile.features

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.baseutils.BaseActivity
import com.cylelor.crm.mobile.extensions.string
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.networks.models.Batch
import com.cylelor.crm.mobile.utils.RouterUtil
import com.cylelor.crm.mobile.utils.SystemUtil
import com.cylelor.crm.mobile.utils.analysis.AnalyzeScene
import com.cylelor.crm.mobile.utils.analysis.AnalyzeUtils
import com.cylelor.crm.mobile.widget.ProgressDialog
import com.cylelor.crm.mobile.widget.UpdateDialog

@AnalyzeScene("/modules/cylelor/about")
class AboutActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        findViewById<FrameLayout>(R.id.about_back).setOnClickListener {
            finish()
        }

        // When no newer version is reported (info is null), the label falls back to the installed
        // version and the dot is hidden, so the label always shows some version.
        SystemUtil.checkUpgrade {
            val info = it.info
            if (info != null) {
                findViewById<AppCompatTextView>(R.id.about_new_version).text = getString(R.string.about_new_version, info.version)
                findViewById<View>(R.id.about_new_dot).visibility = View.VISIBLE
            } else {
                findViewById<AppCompatTextView>(R.id.about_new_version).text = getString(R.string.about_new_version, SystemUtil.version())
                findViewById<View>(R.id.about_new_dot).visibility = View.GONE
            }
        }
        // The title always uses the installed version, whatever the upgrade check returns.
        findViewById<AppCompatTextView>(R.id.about_title).text = getString(R.string.about_version, SystemUtil.version())
        findViewById<RelativeLayout>(R.id.about_introduction_btn).setOnClickListener {
            RouterUtil.go(RestConstants.aboutApp(), this)
        }
        findViewById<RelativeLayout>(R.id.about_update_history_btn).setOnClickListener {
            RouterUtil.go(RestConstants.updateHistory(), this)
        }
        findViewById<RelativeLayout>(R.id.about_check_update).setOnClickListener {
            SystemUtil.checkUpgrade {
                val info = it.info
                if (info != null) {
                    showUpdate(it.force, info.content, info.android)
                } else showMessage(string(R.string.about_check_update), string(R.string.about_no_update))
                // The event is sent on the result of Batch.copy, not on batch itself, and only
                // when that result is non-null; it fires whether or not an update was found.
                val batch = Batch.copy(this@AboutActivity.batch)
                if (batch != null) {
                    batch.eventId = "PersonalCenter016"
                    AnalyzeUtils.getInstance().onEvent(batch)
                }
            }
        }
    }

    /**
     * Both dialogs are new on each call and non-cancelable; url is passed to the download as
     * given, even when null.
     */
    fun showUpdate(force: Boolean, content: String?, url: String?) {
        val dialog = UpdateDialog(force)
        val progressDialog = ProgressDialog()
        dialog.isCancelable = false
        progressDialog.isCancelable = false
        dialog.content = content
        dialog.clickBlock = clickBlock@{
            if (it.download) {
                SystemUtil.downloadUpdateApk(url) {
                    // A progress of -1 is handled as a stop signal: the progress dialog is removed
                    // if it is showing, and nothing is installed.
                    if (it.progress == -1) {
                        if (progressDialog.isAdded) progressDialog.dismissAllowingStateLoss()
                        return@downloadUpdateApk
                    }

                    // The progress dialog is attached on the first real progress callback; the tag
                    // lookup keeps a second copy from being added.
                    if (!progressDialog.isAdded) {
                        val transaction = supportFragmentManager.beginTransaction()
                        if (supportFragmentManager.findFragmentByTag("progressDialog") == null) {
                            transaction.add(progressDialog, "progressDialog")
                        }
                        transaction.commitNowAllowingStateLoss()
                    }

                    progressDialog.content = it.progress
                    // Values below 100 only update the displayed progress. For example, callbacks
                    // 10, 55 and 100 move the bar twice, then the third closes it, shows the file
                    // path in a toast and starts the install.
                    if (it.progress == 100) {
                        progressDialog.dismissAllowingStateLoss()
                        SystemUtil.showToast("安装包下载路径${it.file}")
                        startInstall(it.file)
                    }
                }
            }
        }
        // commitNowAllowingStateLoss runs the add at once, so isAdded is true right after, and it
        // does not throw if state was already saved.
        if (!dialog.isAdded) {
            val transaction = supportFragmentManager.beginTransaction()
            if (supportFragmentManager.findFragmentByTag("updateDialog") == null) {
                transaction.add(dialog, "updateDialog")
            }
            transaction.commitNowAllowingStateLoss()
        }
    }
}
