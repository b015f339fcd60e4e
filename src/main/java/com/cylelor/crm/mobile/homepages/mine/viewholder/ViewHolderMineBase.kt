/*
 * Common base for mine-list holders, where each subclass binds only its own model type in set.
 */
package com.cylelor.crm.mobile.homepages.mine.viewholder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.crm.mobile.homepages.mine.model.ModelMineBase

abstract class ViewHolderMineBase(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun set(model: ModelMineBase)
}
