/*
 * Draws a divider row whose width, height, side margins and color come from the ModelMineSplit.
 */
package com.cylelor.dafang.homepages.mine.viewholder

import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.cylelor.dafang.R
import com.cylelor.dafang.homepages.mine.model.ModelMineBase
import com.cylelor.dafang.homepages.mine.model.ModelMineSplit

class ViewHolderSplit(itemView: View) : ViewHolderMineBase(itemView) {

    private val split = itemView.findViewById<View>(R.id.mine_split)

    override fun set(model: ModelMineBase) {
        if (model is ModelMineSplit) {
            // New layout params are made on each bind, so the size and margins of a split bound
            // earlier do not carry over.
            val params = FrameLayout.LayoutParams(model.w, model.height)
            params.marginStart = model.marginLeft
            params.marginEnd = model.marginEnd

            // A null color falls back to the color_E5E5E5 resource.
            model.color?.also {
                split.setBackgroundColor(it)
            } ?: split.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.color_E5E5E5))
            split.layoutParams = params
        }
    }
}
