/*
 * Binds one ranked row of a RecyclerView list. It writes the item's title and picks the rank
 * marker only from the adapter position it is given. Position 0 gets a tinted background and its
 * own icon, and positions 1 to 3 each get their own drawable. Later positions show a text number
 * instead. Every branch sets the visibility of both the image and the text, so a recycled row
 * never keeps the other marker from an earlier bind.
 */
package com.cylelor.crm.mobile.biz.customer.palace.viewholder

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.crm.mobile.biz.customer.palace.module.ModulePalaceGroup
import com.cylelor.crm.mobile.extensions.color
import com.weldera.itolib.R

class ViewHolderPalaceGroup(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * The position argument alone decides the background and the marker, so the adapter must pass
     * the row's current position on each bind.
     */
    fun set(item: ModulePalaceGroup, position: Int) {
        val tvTitle = itemView.findViewById<AppCompatTextView>(R.id.tv_title)
        val tvRank = itemView.findViewById<AppCompatTextView>(com.cylelor.crm.mobile.R.id.tv_rank)
        val ivRank = itemView.findViewById<AppCompatImageView>(com.cylelor.crm.mobile.R.id.iv_rank)
        val llRoot: LinearLayout = itemView.findViewById(com.cylelor.crm.mobile.R.id.ll_root)
        tvTitle.text = item.title
        // Only row 0 is tinted. Every other row resets to the plain color, so a reused holder
        // loses the highlight.
        llRoot.setBackgroundColor(itemView.context.color(if (position == 0) com.cylelor.crm.mobile.R.color.color_0DFF4F25 else com.cylelor.crm.mobile.R.color.color_FFFFFF))
        when (position) {
            0 -> {
                ivRank.visibility = View.VISIBLE
                tvRank.visibility = View.GONE
                ivRank.setBackgroundResource(com.cylelor.crm.mobile.R.drawable.icon_rank_all)
            }
            1 -> {
                ivRank.visibility = View.VISIBLE
                tvRank.visibility = View.GONE
                ivRank.setBackgroundResource(com.cylelor.crm.mobile.R.drawable.icon_rank_first)
            }
            2 -> {
                ivRank.visibility = View.VISIBLE
                tvRank.visibility = View.GONE
                ivRank.setBackgroundResource(com.cylelor.crm.mobile.R.drawable.icon_rank_second)
            }
            3 -> {
                ivRank.visibility = View.VISIBLE
                tvRank.visibility = View.GONE
                ivRank.setBackgroundResource(com.cylelor.crm.mobile.R.drawable.icon_rank_third)
            }
            else -> {
                ivRank.visibility = View.GONE
                tvRank.visibility = View.VISIBLE
                // Single digits get a leading zero: position 5 shows "05" and position 12 shows
                // "12". Positions 0 to 3 never reach this branch.
                tvRank.text = if (position < 10) "0$position" else position.toString()
            }
        }
    }

}
