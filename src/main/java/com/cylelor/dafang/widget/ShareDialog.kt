/*
 * Shows a full-width share dialog anchored to the bottom of the screen; it can be closed with back
 * or an outside tap and plays a custom window animation. The caller sets a block with setBlock.
 * The two share buttons invoke it with type 0 or 1 and leave the dialog open, while the cancel
 * button only dismisses it.
 */
package com.cylelor.dafang.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.cylelor.dafang.MyApp
import com.cylelor.dafang.R
import com.cylelor.dafang.extensions.getWidthPixels

class ShareDialog : DialogFragment() {

    private var block: (ShareClickBlock.() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.also {
            it.setCancelable(true)
            it.setCanceledOnTouchOutside(true)
            it.window?.also { window ->
                window.attributes?.windowAnimations = R.style.CustomPopupWindowTheme
            }
            it.window?.also { window ->
                val root = inflater.inflate(R.layout.widget_view_share_dialog, window.findViewById(android.R.id.content), false)
                root.findViewById<View>(R.id.share_cancel).setOnClickListener { dismissAllowingStateLoss() }
                // Unlike cancel, these clicks do not dismiss the dialog, so closing it is left to
                // the caller's block.
                root.findViewById<View>(R.id.share_friend).setOnClickListener { block?.invoke(ShareClickBlock(0)) }
                root.findViewById<View>(R.id.share_group).setOnClickListener { block?.invoke(ShareClickBlock(1)) }
                window.setGravity(Gravity.BOTTOM)
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                context?.also { c ->
                    window.setLayout(getWidthPixels(MyApp.instance), ViewGroup.LayoutParams.WRAP_CONTENT)
                }
                return root
            }
        }
        return null
    }

    fun setBlock(block: ShareClickBlock.() -> Unit) {
        this.block = block
    }

    /**
     * Carries which share button was tapped: 0 for the first, 1 for the second.
     */
    class ShareClickBlock(val type: Int)
}
