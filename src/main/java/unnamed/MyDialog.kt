/*
 * Shows a centered dialog with an optional title, optional body text and confirm and cancel
 * buttons. onCreateView makes the dialog non-cancelable, sizes its window to getWidthPixels by
 * wrap-content, inflates the layout and hands it to initData. initData fills in the texts and
 * wires both buttons. Each button dismisses the dialog, then runs its optional lambda on a new
 * receiver object. If the dialog or its window is null, no view is returned.
 */
package unnamed

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.cylelor.crm.mobile.R as CrmR
import com.cylelor.dafang.MyApp
import com.cylelor.dafang.R
import com.cylelor.dafang.extensions.getWidthPixels

class MyDialog(val title:String?,val content:String?,val confirm: (ConfirmCallback.() -> Unit)?,val cancel: (CancelCallBack.()->Unit)?) : DialogFragment(){
    /**
     * Empty receiver types that the confirm and cancel lambdas run on.
     */
    class ConfirmCallback
    class CancelCallBack

    override fun onCreateView(inflater: LayoutInflater
                              , container: ViewGroup?
                              , savedInstanceState: Bundle?): View? {
        // When getDialog() is null, the block is skipped and onCreateView returns null.
        getDialog()?.run {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            val window = window
            if (null != window) {
                // Passing the window content as parent with attachToRoot false lets layout params
                // resolve without attaching the view yet.
                val view = inflater.inflate(R.layout.dialog_my,
                    window.findViewById(android.R.id.content),
                    false
                )
                //设置dialog以下属性
                window.setGravity(Gravity.CENTER)
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                //设置dialog以上属性-----------------------------------------------
                context?.run {
                    //设置宽度全屏
                    window.setLayout(
                       getWidthPixels(MyApp.instance)
                        , ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }

                initData(view)
                return view
            }
        }
        return null
    }




    private fun initData(view: View?) {
        // A null view leaves everything unbound.
        view?:return
        val tv_cancel = view.findViewById<AppCompatTextView>(CrmR.id.tv_cancel)
        val tv_confirm = view.findViewById<AppCompatTextView>(CrmR.id.tv_confirm)
        val tv_title:AppCompatTextView= view.findViewById(R.id.tv_mydialog_title)
        val tv_content:AppCompatTextView= view.findViewById(R.id.tv_mydialog_content)
        // A null or empty title keeps whatever text the layout defines.
        if (!title.isNullOrEmpty()) {
            tv_title.setText(title)
        }
        // Null or empty content hides the body entirely instead of showing a blank line.
        if (content.isNullOrEmpty()) {
            tv_content.visibility=View.GONE
        } else {
            tv_content.visibility=View.VISIBLE
            tv_content.setText(content)
        }
        tv_cancel.setOnClickListener{
            // The click acts only while a dialog exists, and the callback runs after dismiss.
            getDialog()?.let {
                dismiss()
                cancel?.invoke(CancelCallBack())
            }
        }
        tv_confirm.setOnClickListener{
            getDialog()?.let {
                dismiss()
                confirm?.invoke(ConfirmCallback())
            }
        }


    }

}
