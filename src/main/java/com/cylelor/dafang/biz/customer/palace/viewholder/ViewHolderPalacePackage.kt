/*
 * Binds a selectable package row with a single title. A null name is shown as empty text, and the
 * title color follows isSelect. Clicks go through setCallBack, which wraps the item stored by the
 * most recent set.
 */
package com.cylelor.dafang.biz.customer.palace.viewholder

import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.cylelor.dafang.biz.customer.palace.module.ModulePalacePackage
import com.cylelor.dafang.extensions.color
import com.weldera.itolib.R

class ViewHolderPalacePackage(itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    class CallBack(
        val item: ModulePalacePackage
    )

    /**
     * Written by set and read by the click listener, so a click before the first set throws.
     */
    lateinit var item: ModulePalacePackage

    fun setCallBack(listener: CallBack.() -> Unit) {
        itemView.setOnClickListener {
            listener.invoke(CallBack(item))
        }
    }

    fun set(item: ModulePalacePackage) {
        this.item = item
        val tvTitle: AppCompatTextView = itemView.findViewById(R.id.tv_title)
        // A null name is cleared explicitly, so a recycled row does not keep showing the name of
        // the item it held before.
        if (item.name != null) {
            tvTitle.text = item.name
        } else {
            tvTitle.text = ""
        }
        // Both branches set a color so that a recycled row does not keep the selected color after
        // being rebound to an unselected item.
        if (item.isSelect) {
            val color = itemView.context.color(com.cylelor.dafang.R.color.color_FF4F25)
            tvTitle.setTextColor(color)
        } else {
            val color = itemView.context.color(com.cylelor.dafang.R.color.color_333333)
            tvTitle.setTextColor(color)
        }
    }
}
