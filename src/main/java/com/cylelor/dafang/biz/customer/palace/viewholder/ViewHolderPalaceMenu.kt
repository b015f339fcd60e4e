/*
 * Binds a selectable menu row and reports its clicks through a callback. set stores the bound
 * item, colors the title and shows or hides the staff image according to isSelect. setCallBack
 * attaches a click listener that wraps whichever item was bound most recently.
 */
package com.cylelor.dafang.biz.customer.palace.viewholder

import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.cylelor.dafang.biz.customer.palace.module.ModulePalaceMenu
import com.cylelor.dafang.extensions.color
import com.weldera.itolib.R

class ViewHolderPalaceMenu(itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    class CallBack(
        val item: ModulePalaceMenu
    )

    /**
     * Assigned only by set, so set must run before a click arrives, because reading an unassigned
     * lateinit throws.
     */
    lateinit var item: ModulePalaceMenu

    fun setCallBack(listener: CallBack.() -> Unit) {
        // The item is read when the click happens, not when the listener is registered, so one
        // registration keeps reporting the current item across rebinds.
        itemView.setOnClickListener {
            listener.invoke(CallBack(item))
        }
    }

    fun set(item: ModulePalaceMenu) {
        this.item = item
        val tvTitle: AppCompatTextView = itemView.findViewById(R.id.tv_title)
        val ivStaff: AppCompatImageView = itemView.findViewById(com.cylelor.dafang.R.id.iv_staff)
        tvTitle.text = item.title
        tvTitle.setTextColor(
            itemView.context.color(
                if (item.isSelect) com.cylelor.dafang.R.color.color_FF4F25 else com.cylelor.dafang.R.color.color_999999
            )
        )
        ivStaff.visibility = if (item.isSelect) View.VISIBLE else View.GONE
    }
}
