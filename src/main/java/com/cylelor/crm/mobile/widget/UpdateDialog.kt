/*
 * Shows an app-update prompt as a dialog fragment whose message and force flag are saved in
 * onSaveInstanceState and restored in onCreate. The host supplies the text with setContent and a
 * callback with setClickBlock. The confirm button reports download=true, and cancel reports
 * download=false and then dismisses. On Android O and later, confirm first checks whether the app
 * may install packages; if it may not, a second dialog opens the unknown-sources settings instead
 * and the callback is not called.
 */
package com.cylelor.crm.mobile.widget

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.cylelor.crm.mobile.MyApp
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.extensions.getWidthPixels
import com.cylelor.crm.mobile.utils.ToastUtil

/**
 * forceUpdate has a default so the framework can recreate the fragment without arguments; the real
 * value then comes back from the bundle in onCreate.
 */
class UpdateDialog(var forceUpdate: Boolean = false) : DialogFragment() {

  /**
   * Not saved in the bundle, so after recreation clicks do nothing until setClickBlock is called
   * again.
   */
  private var clickListener: ((ClickBlock) -> Unit)? = null
  private var rootView: View? = null
  private var content: String = ""

  class ClickBlock(val download: Boolean)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    /**
     * The bundle is null on first creation, so the constructor flag and setContent text stay as
     * they are.
     */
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

  /**
   * Returns null when there is no dialog; otherwise the dialog's window is configured and the
   * inflated view returned.
   */
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    dialog?.apply {
      this@UpdateDialog.isCancelable = false
      setCanceledOnTouchOutside(false)
      window?.apply {
        // The window feature must be requested before any content is attached to the window.
        requestFeature(Window.FEATURE_NO_TITLE)
        val view = inflater.inflate(R.layout.widget_view_update_dialog, findViewById(android.R.id.content), false)
        rootView = view
        val contentView = view.findViewById<AppCompatTextView>(R.id.dialog_update_content)
        contentView.text = content

        view.findViewById<View>(R.id.dialog_update_ok).setOnClickListener {
          // Returns early once the fragment is detached, because the code below dereferences
          // context with !!.
          isAdded.takeIf { it.not() }?.also { return@setOnClickListener }
          // From Android O on, installing the downloaded package needs the "unknown sources" permission
          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if (this@UpdateDialog.context!!.packageManager.canRequestPackageInstalls().not()) {
              AlertDialog.Builder(this@UpdateDialog.context).setCancelable(false)
                  .setTitle(this@UpdateDialog.context!!.getString(R.string.dialog_request_permission_unkown))
                  .setPositiveButton(this@UpdateDialog.context!!.getString(R.string.confirm)) { _, _ ->
                    try {
                      val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                      (this@UpdateDialog.context as AppCompatActivity).startActivityForResult(intent, 2018)
                      // One second after the settings screen is launched, the whole app exits
                      // through MyApp.
                      android.os.Handler().postDelayed({
                        MyApp.getInstance().exit()
                      }, 1000)
                    } catch (e: Exception) {
                      // Covers a failed launch and a context that is not an AppCompatActivity.
                      ToastUtil.showShort(this@UpdateDialog.context!!.getString(R.string.dialog_request_permission_failed))
                    }
                  }.show()
              return@setOnClickListener
            } else {
              clickListener?.invoke(ClickBlock(true))
            }
          } else {
            clickListener?.invoke(ClickBlock(true))
          }
        }
        // The dialog is already non-cancelable, so hiding cancel leaves confirm as the only
        // button.
        if (forceUpdate) {
          view.findViewById<View>(R.id.dialog_update_cancel).visibility = View.GONE
        } else {
          view.findViewById<View>(R.id.dialog_update_cancel).setOnClickListener {
            if (isAdded) {
              clickListener?.invoke(ClickBlock(false))
              // Only cancel dismisses here; after confirm the dialog stays open.
              dismissAllowingStateLoss()
            }
          }
          view.findViewById<View>(R.id.dialog_update_cancel).visibility = View.VISIBLE
        }
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this@UpdateDialog.context?.let {
          // Width is the screen width minus dimen_104, so 1080 px minus 312 px gives 768 px, with
          // the height wrapping the content.
          setLayout(MyApp.getInstance().getWidthPixels() - resources.getDimension(R.dimen.dimen_104).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return view
      }
    }
    return null
  }

  fun setContent(c: String) {
    content = c
    // Before onCreateView, rootView is null, so the text is only stored and shown when the view is
    // built.
    rootView?.findViewById<AppCompatTextView>(R.id.dialog_update_content)?.text = content
  }

  fun setClickBlock(block: (ClickBlock) -> Unit) {
    this.clickListener = block
  }
}
