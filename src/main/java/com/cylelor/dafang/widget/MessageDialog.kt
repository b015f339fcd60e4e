/*
 * Shows a non-cancelable message dialog with a title, body text and one button that closes it. The
 * title and body are kept as strings, so setTitle and setContent work whether they are called
 * before or after the view exists. onCreateView copies the stored strings into the text views, and
 * once contentView is set the setters also update the shown views directly.
 */
package com.cylelor.dafang.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.cylelor.dafang.MyApp
import com.cylelor.dafang.R
import com.cylelor.dafang.extensions.getWidthPixels

class MessageDialog : DialogFragment() {

    private var contentView: View? = null
    private var titleString = ""
    private var contentString = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.also {
            it.setCancelable(false)
            it.setCanceledOnTouchOutside(false)
            it.window?.also { window ->
                window.requestFeature(Window.FEATURE_NO_TITLE)
                val root = inflater.inflate(R.layout.widget_view_message_dialog, window.findViewById(android.R.id.content), false)
                // Kept so that later setter calls can reach the live text views.
                contentView = root
                val title: AppCompatTextView = root.findViewById(R.id.dialog_message_title)
                val content: AppCompatTextView = root.findViewById(R.id.dialog_message_content)
                title.text = titleString
                content.text = contentString
                root.findViewById<View>(R.id.dialog_message_ok).setOnClickListener {
                    // Skips the dismiss once the fragment is no longer added to its activity.
                    if (isAdded) {
                        dismissAllowingStateLoss()
                    }
                }
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                context?.also { c ->
                    window.setLayout(getWidthPixels(MyApp.instance) - resources.getDimension(R.dimen.dimen_104).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
                }
                return root
            }
        }
        return null
    }

    /**
     * Stores the text for onCreateView to use; if the view is already built, it also updates the
     * title view in place.
     */
    fun setTitle(t: String) {
        titleString = t
        contentView?.also {
            it.findViewById<AppCompatTextView>(R.id.dialog_message_title)?.text = titleString
        }
    }

    /**
     * Follows the same pattern as setTitle, for the body text.
     */
    fun setContent(c: String) {
        contentString = c
        contentView?.also {
            it.findViewById<AppCompatTextView>(R.id.dialog_message_content)?.text = contentString
        }
    }
}
