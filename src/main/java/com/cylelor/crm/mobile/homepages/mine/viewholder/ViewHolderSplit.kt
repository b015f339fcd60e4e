/*
 * Draws a divider row from a ModelMineSplit. It sizes the row with new FrameLayout parameters
 * built from the model's width, height, and start and end margins.
 */
package com.cylelor.crm.mobile.homepages.mine.viewholder

import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.homepages.mine.model.ModelMineBase
import com.cylelor.crm.mobile.homepages.mine.model.ModelMineSplit

class ViewHolderSplit(itemView: View) : ViewHolderMineBase(itemView) {
    private val split = itemView.findViewById<View>(R.id.mine_split)

    override fun set(model: ModelMineBase) {
        if (model is ModelMineSplit) {
            val layoutParams = FrameLayout.LayoutParams(model.w, model.h)
            layoutParams.marginStart = model.marginStart
            layoutParams.marginEnd = model.marginEnd
            // A null color falls back to the color_E5E5E5 resource, so every bind sets a
            // background and no recycled color remains.
            if (null != model.color) {
                split.setBackgroundColor(model.color!!)
            } else {
                split.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_E5E5E5))
            }
            split.layoutParams = layoutParams
        }
    }
}
