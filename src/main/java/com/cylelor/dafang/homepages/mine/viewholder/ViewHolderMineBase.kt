/*
 * Common base for the mine list's view holders; each subclass checks the model type itself inside
 * set.
 */
package com.cylelor.dafang.homepages.mine.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.dafang.homepages.mine.model.ModelMineBase

abstract class ViewHolderMineBase(itemView: View): RecyclerView.ViewHolder(itemView) {
    abstract fun set(model: ModelMineBase)
}
