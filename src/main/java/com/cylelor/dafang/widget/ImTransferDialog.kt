/*
 * Shows a non-cancelable, fixed-width dialog with two choice buttons and a cancel button, and
 * reports the chosen option to a block the caller supplies. The caller registers the block through
 * setClickBlock before the user taps. onCreateView sets up the dialog window and wires each button
 * so that a choice invokes the block with an id string and then dismisses the dialog.
 */
package com.cylelor.dafang.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.cylelor.dafang.MyApp
import com.cylelor.dafang.R
import com.cylelor.dafang.extensions.getWidthPixels

class ImTransferDialog : DialogFragment() {

    /**
     * Receives the chosen option; while it is null, taps only dismiss. It is a plain field, so it
     * is not restored if the fragment is recreated.
     */
    private var clickListener: ((ClickBlock) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.also {
            it.setCancelable(false)
            it.setCanceledOnTouchOutside(false)
            it.window?.also { window ->
                window.requestFeature(Window.FEATURE_NO_TITLE)
                val root = inflater.inflate(R.layout.widget_view_im_transfer_dialog, window.findViewById(android.R.id.content), false)
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                context?.also { c ->
                    window.setLayout(getWidthPixels(MyApp.instance) - resources.getDimension(R.dimen.dimen_104).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
                }
                root.findViewById<View>(R.id.dialog_im_transfer_95571).setOnClickListener {
                    // This button sends id "0" and the next sends "1"; the block runs before the
                    // dialog is dismissed.
                    clickListener?.invoke(ClickBlock("0"))
                    dismissAllowingStateLoss()
                }
                root.findViewById<View>(R.id.dialog_im_transfer_tg).setOnClickListener {
                    clickListener?.invoke(ClickBlock("1"))
                    dismissAllowingStateLoss()
                }
                root.findViewById<View>(R.id.dialog_im_transfer_cancel).setOnClickListener {
                    dismissAllowingStateLoss()
                }
                return root
            }
        }
        // Reached when there is no dialog or no window, so the fragment supplies no view.
        return null
    }

    class ClickBlock(val id: String)

    fun setClickBlock(block: ClickBlock.() -> Unit) {
        clickListener = block
    }
}
