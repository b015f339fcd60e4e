/*
 * Binds one row of the nested list. It shows the item's number, tints only the first row, and
 * turns the changeNumber string into a change indicator. An empty or zero change hides both the
 * arrow and the change text. Otherwise the text shows the absolute value and the arrow drawable
 * follows the sign.
 */
package com.cylelor.crm.mobile.biz.customer.palace.viewholder

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.biz.customer.palace.module.ModulePalaceTypeItem
import com.cylelor.crm.mobile.extensions.color
import kotlin.math.abs

class ViewHolderPalaceTypeItem(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun set(item: ModulePalaceTypeItem, position: Int) {
        val tvNumber = itemView.findViewById<AppCompatTextView>(R.id.tv_number)
        val tvName = itemView.findViewById<AppCompatTextView>(R.id.tv_change_num)
        val ivIsIncrease = itemView.findViewById<AppCompatImageView>(R.id.iv_isincrease)
        val llRoot: LinearLayout = itemView.findViewById(R.id.ll_root)
        // A null number clears the earlier text on a recycled row.
        tvNumber.text = item.number ?: ""
        llRoot.setBackgroundColor(itemView.context.color(if (position == 0) R.color.color_0DFF4F25 else R.color.color_FFFFFF))
        when {
            // Null and empty strings are treated alike and hide the indicator without parsing.
            item.changeNumber == null || item.changeNumber?.length == 0 -> {
                ivIsIncrease.visibility = View.GONE
                tvName.visibility = View.GONE
            }
            else -> {
                // toFloat throws NumberFormatException for non-numeric text such as "abc", so the
                // item must carry a number string here.
                val changeNum = item.changeNumber?.toFloat()
                // Strings like "0" or "0.00" parse to zero and are hidden just like an empty
                // change.
                if (changeNum == 0F || changeNum == 0.0f) {
                    ivIsIncrease.visibility = View.GONE
                    tvName.visibility = View.GONE
                } else {
                    ivIsIncrease.visibility = View.VISIBLE
                    tvName.visibility = View.VISIBLE
                    changeNum?.let {
                        // For example, "-2.5" shows "2.5" with the down arrow, and "3" shows "3.0"
                        // with the up arrow, because Float.toString keeps a decimal.
                        tvName.text = abs(it).toString()
                        ivIsIncrease.setBackgroundResource(if (it > 0) R.drawable.svg_arrow_palace_up else R.drawable.svg_arrow_palace_down)
                    }
                }
            }
        }
    }
}
