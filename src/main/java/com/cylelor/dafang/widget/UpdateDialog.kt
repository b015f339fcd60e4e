/*
 * Shows a non-cancellable update prompt. Its confirm button reports a download choice to the
 * caller, and its cancel button is hidden when forceUpdate is set. The caller gives the message
 * through setContent and the reaction through setClickBlock, which receives a ClickBlock whose
 * download flag tells confirm from cancel. On Android O and later, confirming without permission
 * to install packages first sends the user to the system setting and closes the app instead of
 * reporting the click. forceUpdate and the message are kept through recreation in the saved-state
 * bundle; the listener is not.
 */
package com.cylelor.dafang.widget

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment

import com.cylelor.dafang.MyApp
import com.cylelor.dafang.R
import com.cylelor.dafang.extensions.getWidthPixels
import com.cylelor.dafang.utils.ToastUtil

class UpdateDialog(var forceUpdate: Boolean = false) : DialogFragment() {
    private var rootView: View? = null
    private var content: String = ""
    /**
     * Invoked with ClickBlock as its receiver; while it is null, confirm does nothing and cancel
     * only dismisses.
     */
    internal var clickListener: (ClickBlock.() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored values override the constructor argument, and missing keys keep the current
        // values.
        savedInstanceState?.let {
            forceUpdate = it.getBoolean("forceUpdate", forceUpdate)
            content = it.getString("content") ?: content
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("forceUpdate", forceUpdate)
        outState.putString("content", content)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is built only when the dialog and its window exist; otherwise this returns
        // null.
        dialog?.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            window?.apply {
                requestFeature(Window.FEATURE_NO_TITLE)
                val view = inflater.inflate(R.layout.widget_view_update_dialog, findViewById<ViewGroup>(android.R.id.content), false)
                rootView = view
                view.findViewById<AppCompatTextView>(R.id.dialog_update_content).text = content
                view.findViewById<View>(R.id.dialog_update_ok).setOnClickListener {
                    if (isAdded) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Without install permission, the tap opens a permission prompt and
                            // returns early, so the listener is not told about a download.
                            if (!this@UpdateDialog.context!!.packageManager.canRequestPackageInstalls()) {
                                AlertDialog.Builder(this@UpdateDialog.context).setCancelable(false).setTitle(this@UpdateDialog.context!!.getString(R.string.dialog_request_permission_unkown))
                                    .setPositiveButton(this@UpdateDialog.context!!.getString(R.string.confirm)) { _, _ ->
                                        try {
                                            // Launches the setting with request code 2018, then
                                            // exits the app after one second through MyApp. Any
                                            // exception, such as the context not being an
                                            // AppCompatActivity, shows a toast instead.
                                            val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                                            (this@UpdateDialog.context as AppCompatActivity).startActivityForResult(intent, 2018)
                                            Handler().postDelayed({
                                                MyApp.instance.exit()
                                            }, 1000L)
                                        } catch (e: Exception) {
                                            ToastUtil.showShort(this@UpdateDialog.context!!.getString(R.string.dialog_request_permission_failed))
                                        }
                                    }.show()
                                return@setOnClickListener
                            }
                        }
                        clickListener?.invoke(ClickBlock(true))
                    }
                }
                // With a forced update there is no way to leave the dialog except confirm, because
                // it is also set non-cancellable above.
                if (forceUpdate) view.findViewById<View>(R.id.dialog_update_cancel).visibility = View.GONE
                else {
                    view.findViewById<View>(R.id.dialog_update_cancel).setOnClickListener {
                        if (isAdded) {
                            clickListener?.invoke(ClickBlock(false))
                            dismissAllowingStateLoss()
                        }
                    }
                    view.findViewById<View>(R.id.dialog_update_cancel).visibility = View.VISIBLE
                }
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                if (this@UpdateDialog.context != null) {
                    // Width is the screen width minus dimen_104, and height wraps the content.
                    setLayout(
                        MyApp.instance.getWidthPixels() - this@UpdateDialog.resources.getDimension(R.dimen.dimen_104).toInt(),
                        WindowManager.LayoutParams.WRAP_CONTENT
                    )
                }
                return view
            }
        }
        return null
    }

    /**
     * Stores the text for onCreateView and, if the view already exists, also updates the shown
     * text.
     */
    fun setContent(c: String) {
        content = c
        rootView?.apply {
            findViewById<AppCompatTextView>(R.id.dialog_update_content)?.text = content
        }
    }

    fun setClickBlock(block: ClickBlock.() -> Unit) {
        this.clickListener = block
    }

    /**
     * download is true for the confirm button and false for cancel.
     */
    class ClickBlock(val download: Boolean)

}
