/*
 * Draws one group-type tab: a caption cut to six characters and, for the selected entry, a
 * highlight colour plus a visible bottom line.
 */
package com.cylelor.dafang.homepages.customer.group.viewholder

import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.cylelor.dafang.R
import com.cylelor.dafang.extensions.color
import com.cylelor.dafang.homepages.customer.group.module.GroupTypeModule

class ViewHolderGroupType(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Must be assigned by set before any click, because the click handler reads it when tapped and
     * gets whatever was bound last.
     */
    private lateinit var item: GroupTypeModule
    class CallBack(val item: GroupTypeModule)

    fun setCallBack(cb: (CallBack) -> Unit) {
        itemView.setOnClickListener {
            cb(CallBack(item))
        }
    }

    fun set(item: GroupTypeModule) {
        this.item = item
        val textView = itemView.findViewById<AppCompatTextView>(R.id.tv_group_type)
        val bottomLine = itemView.findViewById<View>(R.id.bottom_line)
        // An 8-character caption such as ABCDEFGH shows as ABCDEF..; six or fewer characters show
        // unchanged.
        if (item.caption.length > 6) {
            textView.text = item.caption.substring(0, 6) + ".."
        } else {
            textView.text = item.caption
        }
        if (item.isSelect) {
            textView.setTextColor(color(itemView.context, R.color.color_FF6948))
        } else {
            textView.setTextColor(color(itemView.context, R.color.color_333333))
        }

        bottomLine.visibility = if(item.isSelect) View.VISIBLE else View.GONE
    }
}
