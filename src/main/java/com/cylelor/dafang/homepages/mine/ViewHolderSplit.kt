/*
 * Sizes and colors a divider view from a ModelMineSplit.
 */
package com.cylelor.dafang.homepages.mine

import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.cylelor.dafang.R

class ViewHolderSplit(itemView: View) : ViewHolderMineBase(itemView) {

    private val split:View = itemView.findViewById(R.id.mine_split)


    override fun set(model: ModelMineBase) {
        if(model is ModelMineSplit){
            // Fresh params on each bind, so margins from a previous model in this recycled holder
            // don't carry over.
            val p = FrameLayout.LayoutParams(model.w,model.h)
            p.marginStart = model.marginStart
            p.marginEnd = model.marginEnd

            // A null color uses the color resource; the model's default is 0, not null, so this
            // fallback needs an explicit null.
            model.color?.let {
                split.setBackgroundColor(it)
            }?: let {
                split.setBackgroundColor(ContextCompat.getColor(itemView.context,R.color.color_E5E5E5))
            }

            split.layoutParams = p
        }
    }

}
