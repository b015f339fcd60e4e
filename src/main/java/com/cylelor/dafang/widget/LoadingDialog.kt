/*
 * A full-width loading dialog that plays a frame animation and cannot be closed with back or an
 * outside tap. onCreate picks the frameless MyDialog style before the dialog is built.
 * onCreateView makes the window transparent, full width, content height and not focusable.
 * onViewCreated starts the AnimationDrawable on the loading image's background.
 */
package com.cylelor.dafang.widget

import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import com.cylelor.dafang.R

class LoadingDialog : DialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setStyle only takes effect if called before the dialog is created, which is why it runs
        // in onCreate.
        setStyle(STYLE_NO_FRAME, R.style.MyDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }

        return dialog?.window?.let {
           val view =  inflater.inflate(R.layout.widget_view_dialog, container)

            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val layoutParams = it.attributes
            // Assigning replaces the whole flags value with FLAG_NOT_FOCUSABLE, so the window does
            // not take key input focus.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT

            // Writing the attributes back is what applies the changed params to the window.
            it.attributes = layoutParams

            view
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The background must be an AnimationDrawable; any other drawable makes the cast throw a
        // ClassCastException.
        requireView().findViewById<AppCompatImageView>(R.id.loading).apply {
            (background as AnimationDrawable).start()
        }
    }
}
