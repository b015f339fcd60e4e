/*
 * Binds one row of a ranked group list, taking the displayed rank straight from the adapter
 * position passed to set. The row at position 0 gets its own background color resource and every
 * other row gets a second one. Positions 0 to 3 show an image badge and hide the text rank, and
 * later positions do the reverse. Views are looked up again on every bind, so nothing is cached
 * between calls. The title id comes from the imported library R class, while the other ids are
 * fully qualified app resources.
 */
package com.cylelor.dafang.biz.customer.palace.viewholder

import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.cylelor.dafang.biz.customer.palace.module.ModulePalaceGroup
import com.cylelor.dafang.extensions.color
import com.weldera.itolib.R

class ViewHolderPalaceGroup(itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    /**
     * The caller must pass the position it wants shown as the rank, because no other rank value is
     * read from item.
     */
    fun set(item: ModulePalaceGroup, position: Int) {
        val tvTitle: AppCompatTextView = itemView.findViewById(R.id.tv_title)
        val tvRank: AppCompatTextView = itemView.findViewById(com.cylelor.dafang.R.id.tv_rank)
        val ivRank: AppCompatImageView = itemView.findViewById(com.cylelor.dafang.R.id.iv_rank)
        val llRoot: LinearLayout = itemView.findViewById(com.cylelor.dafang.R.id.ll_root)
        tvTitle.text = item.title
        llRoot.setBackgroundColor(
            itemView.context.color(
                if (position == 0) com.cylelor.dafang.R.color.color_0DFF4F25 else com.cylelor.dafang.R.color.color_FFFFFF
            )
        )
        // Every branch sets both visibilities because holders are recycled, so a row that last
        // showed a badge must hide it when it is rebound to a text rank.
        when (position) {
            0 -> {
                ivRank.visibility = View.VISIBLE
                tvRank.visibility = View.GONE
                // Position 0 uses the icon_rank_all drawable instead of a number.
                ivRank.setBackgroundResource(com.cylelor.dafang.R.drawable.icon_rank_all)
            }
            1 -> {
                ivRank.visibility = View.VISIBLE
                tvRank.visibility = View.GONE
                ivRank.setBackgroundResource(com.cylelor.dafang.R.drawable.icon_rank_first)
            }
            2 -> {
                ivRank.visibility = View.VISIBLE
                tvRank.visibility = View.GONE
                ivRank.setBackgroundResource(com.cylelor.dafang.R.drawable.icon_rank_second)
            }
            3 -> {
                ivRank.visibility = View.VISIBLE
                tvRank.visibility = View.GONE
                ivRank.setBackgroundResource(com.cylelor.dafang.R.drawable.icon_rank_third)
            }
            else -> {
                ivRank.visibility = View.GONE
                tvRank.visibility = View.VISIBLE
                // Single digits are zero-padded, so position 4 shows "04", 9 shows "09" and 12
                // shows "12".
                if (position < 10) {
                    tvRank.text = "0$position"
                } else {
                    tvRank.text = "$position"
                }
            }
        }
    }
}
