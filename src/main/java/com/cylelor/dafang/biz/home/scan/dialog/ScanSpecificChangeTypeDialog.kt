/*
 * Bottom-anchored dialog listing QR code types for the user to pick from. setData can run before
 * the view exists, because the adapter is built with the fragment and keeps the list until
 * initData attaches it to the RecyclerView. onCreateView sets up the window's behaviour and size,
 * and then inflates and wires the content.
 */
package com.cylelor.dafang.biz.home.scan.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.dafang.MyApp
import com.cylelor.dafang.R
import com.cylelor.dafang.extensions.getWidthPixels
import com.cylelor.dafang.networks.responses.RespSpecificQrcode

class ScanSpecificChangeTypeDialog : DialogFragment() {

    private val adapter = ScanSepecifcChangeTypeDialogAdapter()

    private val data = mutableListOf<RespSpecificQrcode.RespSpecificQrcodeDTO>()

    /**
     * The dialog's own list is cleared and refilled, and the adapter then makes a second copy of
     * it.
     */
    fun setData(list: List<RespSpecificQrcode.RespSpecificQrcodeDTO>) {
        data.clear()
        data.addAll(list)
        adapter.setData(data)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // When there is no dialog, or the dialog has no window, this block is skipped and no view
        // is returned.
        dialog?.run {
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            window?.attributes?.windowAnimations = R.style.CustomPopupWindowTheme
            window?.run {
                // The content view is passed only for layout parameters, and attachToRoot is
                // false, so the fragment adds the view itself.
                val view = inflater.inflate(R.layout.dialog_scan_specific_change_type, findViewById(android.R.id.content), false)
                setGravity(Gravity.BOTTOM)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                this@ScanSpecificChangeTypeDialog.context?.let {
                    // The width comes from the application instance rather than the fragment's
                    // context, which only decides whether the size is set.
                    setLayout(getWidthPixels(MyApp.instance), WindowManager.LayoutParams.WRAP_CONTENT)
                }
                initData(view)
                return view
            }
        }
        return null
    }

    private fun initData(view: View?) {
        view?.run {
            val recyclerView = findViewById<RecyclerView>(R.id.rv_scan_dialog)
            val cancel = findViewById<AppCompatTextView>(com.cylelor.crm.mobile.R.id.tv_cancel)
            cancel.setOnClickListener {
                // dismissAllowingStateLoss avoids the exception a plain dismiss throws after the
                // host has saved its state.
                dismissAllowingStateLoss()
            }
            recyclerView.layoutManager = LinearLayoutManager(view.context)
            recyclerView.adapter = adapter
        }
    }
}
