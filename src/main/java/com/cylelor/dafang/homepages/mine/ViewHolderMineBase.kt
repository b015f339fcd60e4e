/*
 * Common holder type so the adapter can bind any row through set.
 */
package com.cylelor.dafang.homepages.mine

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class ViewHolderMineBase(
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    abstract fun set(model: ModelMineBase)

}
