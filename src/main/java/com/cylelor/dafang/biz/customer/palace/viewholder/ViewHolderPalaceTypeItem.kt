/*
 * Binds one numbered row with a change indicator. It shows the number text, gives the row at
 * position 0 its own background color, and derives the arrow and the amount from the changeNumber
 * string. A null, empty or zero change hides both views. Otherwise the absolute value is shown and
 * the arrow is chosen by sign.
 */
package com.cylelor.dafang.biz.customer.palace.viewholder

import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.cylelor.dafang.R
import com.cylelor.dafang.biz.customer.palace.module.ModulePalaceTypeItem
import com.cylelor.dafang.extensions.color

class ViewHolderPalaceTypeItem(itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    fun set(item: ModulePalaceTypeItem, position: Int) {
        val tvNumber: AppCompatTextView = itemView.findViewById(R.id.tv_number)
        val tvChangeNum: AppCompatTextView = itemView.findViewById(R.id.tv_change_num)
        val ivIsIncrease: AppCompatImageView = itemView.findViewById(R.id.iv_isincrease)
        val llRoot: LinearLayout = itemView.findViewById(R.id.ll_root)
        // A null number is cleared to empty text, so a recycled row does not keep the previous
        // value.
        if (item.number != null) {
            tvNumber.text = item.number
        } else {
            tvNumber.text = ""
        }
        llRoot.setBackgroundColor(
            itemView.context.color(
                if (position == 0) R.color.color_0DFF4F25 else R.color.color_FFFFFF
            )
        )
        // Null and empty values are filtered out before parsing, because toFloat on "" throws
        // NumberFormatException.
        if ((item.changeNumber == null) || (item.changeNumber == "")) {
            ivIsIncrease.visibility = (View.GONE)
            tvChangeNum.visibility = (View.GONE)
        } else {
            val changNum = (item.changeNumber)!!.toFloat()
            // Equality with 0.0f means strings such as "0" and "0.00" both hide the indicator.
            when (changNum) {
                0.0f -> {
                    ivIsIncrease.visibility = (View.GONE)
                    tvChangeNum.visibility = (View.GONE)
                }
                else -> {
                    ivIsIncrease.visibility = (View.VISIBLE)
                    tvChangeNum.visibility = (View.VISIBLE)
                    // The sign is dropped for display and the arrow carries the direction instead:
                    // "-3.5" shows "3.5" with the down arrow, and "2" shows "2.0" because the text
                    // comes from Float.toString.
                    tvChangeNum.text = Math.abs(changNum).toString()
                    // Only strictly positive values get the up arrow. Zero never reaches this
                    // line, so every other value here is negative and gets the down arrow.
                    if (changNum > 0) ivIsIncrease.setBackgroundResource(R.drawable.svg_arrow_palace_up)
                    else ivIsIncrease.setBackgroundResource(R.drawable.svg_arrow_palace_down)
                }
            }
        }
    }
}
