/*
 * Shows a non-cancelable dialog with a progress bar and a percentage label that moves along the
 * bar. The value is kept in content so that setContent works before the view exists. onCreateView
 * applies that value and hides the label. Later setContent calls update the bar and, once the bar
 * has a measured width, position and show the label and the indeterminate view.
 */
package com.cylelor.dafang.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.cylelor.dafang.MyApp
import com.cylelor.dafang.R
import com.cylelor.dafang.extensions.dimen
import com.cylelor.dafang.extensions.getWidthPixels

class ProgressDialog : DialogFragment() {

    /**
     * Last progress value, read as a percent from 0 to 100 by the label text and position math.
     */
    private var content = 0

    private var contentView: View? = null
    private var progressBar: ProgressBar? = null
    private var textContainer: View? = null
    private var indeterminate: View? = null
    private var text: AppCompatTextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.also {
            it.setCancelable(false)
            it.setCanceledOnTouchOutside(false)
            it.window?.also { window ->
                window.requestFeature(Window.FEATURE_NO_TITLE)
                val root = inflater.inflate(R.layout.widget_view_progress_dialog, window.findViewById(android.R.id.content), false)
                contentView = root
                progressBar = root.findViewById(R.id.progress)
                textContainer = root.findViewById(R.id.progress_container)
                text = root.findViewById(R.id.progress_text)
                indeterminate = root.findViewById(R.id.progress_indeterminate)
                // Stays hidden until a setContent call runs after the bar has been laid out.
                textContainer?.visibility = View.GONE
                // Applies any value passed to setContent before the view was created.
                progressBar?.progress = content
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                context?.also { c ->
                    window.setLayout(getWidthPixels(MyApp.instance) - resources.getDimension(R.dimen.dimen_104).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
                }
                return root
            }
        }
        return null
    }

    fun setContent(c: Int) {
        content = c
        contentView?.findViewById<ProgressBar>(R.id.progress)?.also {
            it.progress = content
        }
        progressBar?.also { pb ->
            if (pb.width <= 0) return
            textContainer?.also {
                // Offsets the label along the bar by the fraction done: with a 600 px wide bar and
                // c = 50, the container sits at 300 px plus the dimen_15 offset.
                it.x = pb.width * (c/ 100F) + pb.context.dimen(R.dimen.dimen_15)
                it.visibility = View.VISIBLE
            }
            text?.also {
                it.text = "$c%"
            }
            indeterminate?.also {
                // Uses the same fraction as the label but a larger dimen_28 offset.
                it.x = pb.width * (c/ 100F) + pb.context.dimen(R.dimen.dimen_28)
                it.visibility = View.VISIBLE
            }
        }
    }
}
