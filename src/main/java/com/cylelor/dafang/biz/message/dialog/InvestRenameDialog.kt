/*
 * Shows a dialog that cannot be cancelled and lets the user type a new name for a session. The
 * caller passes the session id through setData before showing. The id is written to the
 * instance-state bundle and read back in onCreate, so it survives recreation. onCreateView
 * inflates the layout only when a dialog and window exist, sizes it to the screen width and wires
 * the buttons in initData. Confirm sends the typed text to IMInvestUtil.renameSession, and both
 * buttons dismiss the dialog.
 */
package com.cylelor.dafang.biz.message.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment

import com.cylelor.dafang.MyApp
import com.cylelor.dafang.R
import com.cylelor.dafang.biz.message.investim.IMInvestUtil
import com.cylelor.dafang.extensions.getWidthPixels

class InvestRenameDialog : DialogFragment() {

    private var sessionId = ""
    fun setData(id: String) {
        this.sessionId = id
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null bundle or a missing key leaves the id from setData in place.
        savedInstanceState?.getString("invest_rename_session_id")?.let { sessionId = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("invest_rename_session_id", sessionId)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        dialog?.apply {
            setCancelable(false) //提供控制对话框自身是否可以被取消的方法
            setCanceledOnTouchOutside(false) //只能通过dismiss控制取消
            window?.let {
                //读取自定义布局
                val view = inflater.inflate(R.layout.dialog_invest_session_rename,
                    it.findViewById(android.R.id.content), false)
                it.setGravity(Gravity.CENTER) //重力方向
                it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT)) // 透明背景
                // Context is only checked for being non-null; the width itself comes from
                // MyApp.instance.
                this@InvestRenameDialog.context?.let { _ ->
                    it.setLayout(MyApp.instance.getWidthPixels(), ViewGroup.LayoutParams.WRAP_CONTENT)
                }
                initData(view)
                //返回自定义View
                return view
            }
        }
        // Reached only when there is no dialog or no window, so no view is returned.
        return null
    }

    private fun initData(view: View?) {
        view ?: return
        val input = view.findViewById<AppCompatEditText>(R.id.et_input)
        val cancel = view.findViewById<AppCompatTextView>(com.cylelor.crm.mobile.R.id.tv_cancel)
        val confirm = view.findViewById<AppCompatTextView>(com.cylelor.crm.mobile.R.id.tv_confirm)

        cancel.setOnClickListener {
            dialog?.apply {
                this@InvestRenameDialog.dismiss()
            }
        }
        confirm.setOnClickListener {
            dialog?.apply {
                // An empty id skips the rename call, but the dialog still closes below.
                if(sessionId.isNotEmpty()){
                    // The text is sent as typed, even when it is empty.
                    IMInvestUtil.renameSession(sessionId, input.editableText.toString())
                }
                this@InvestRenameDialog.dismiss()
            }
        }
    }
}
