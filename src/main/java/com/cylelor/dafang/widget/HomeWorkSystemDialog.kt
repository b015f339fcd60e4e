package com.cylelor.dafang.widget

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment

import com.cylelor.dafang.R
import com.cylelor.dafang.extensions.color
import com.cylelor.dafang.networks.responses.RespHomeWorkSystemDialog
import com.cylelor.dafang.utils.DialogManager
import com.cylelor.dafang.utils.RouterUtil

/**
 * Non-cancelable dialog that fills a title and content from data set through setData. Its
 * look-more button opens data.link through RouterUtil. Both buttons close it through DialogManager
 * using TAG. initView reads data once inside onCreateView, so setData has to come first, and views
 * are wired only when the dialog has a window.
 */
class HomeWorkSystemDialog : DialogFragment() {
    companion object {
        const val TAG = "home_work_system_dialog"
    }

    /**
     * Null until setData is called. While null, the layout's own text stays and look-more only
     * dismisses.
     */
    private var data: RespHomeWorkSystemDialog.RespHomeWorkSystemDialogDTO? = null

    private var root: View? = null
    private var lookMore: Button? = null
    private var ivCancel: RelativeLayout? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with no parent, so the root layout params from the XML are not applied.
        root = inflater.inflate(R.layout.widget_view_dialog_home_work_system, null, false)
        dialog?.let {
            it.setCancelable(false)
            it.setCanceledOnTouchOutside(false)
            val window = it.window
            if (window != null) {
                window.requestFeature(Window.FEATURE_NO_TITLE)
                if (context?.resources != null) {
                    // Falls back to 0 if context is gone, which is also a fully transparent color.
                    val transparent = context?.color(R.color.color_TRANSPARENT) ?: 0
                    window.setBackgroundDrawable(ColorDrawable(transparent))
                }
                // Runs only when a window exists; otherwise root is returned with no text and no
                // listeners.
                initView()
            }
        }
        return root
    }

    private fun initView() {

        root?.let {
            val tvTitle: AppCompatTextView = it.findViewById(R.id.dialog_home_system_title)
            val tvContent: AppCompatTextView = it.findViewById(R.id.dialog_home_system_content)
            lookMore = it.findViewById(R.id.btn_look_more)
            ivCancel = it.findViewById(R.id.iv_cancel)

            data?.let { data ->
                tvTitle.text = data.title
                tvContent.text = data.content
            }

            lookMore?.let { lookMore ->
                lookMore.setOnClickListener {
                    // Dismisses before routing; context may already be null at that point and is
                    // passed as is.
                    DialogManager.dismiss(TAG)
                    data?.let { data ->
                        RouterUtil.go(data.link, context)
                    }

                }
            }

            ivCancel?.let { ivCancel ->
                ivCancel.setOnClickListener {
                    DialogManager.dismiss(TAG)
                }

            }
        }

    }


    /**
     * Has effect only before onCreateView; later calls do not update the text already shown.
     */
    fun setData(dto: RespHomeWorkSystemDialog.RespHomeWorkSystemDialogDTO) {
        this.data = dto
    }
}
