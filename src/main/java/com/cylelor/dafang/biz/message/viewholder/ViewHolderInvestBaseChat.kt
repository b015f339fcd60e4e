/*
 * Defines the shared binding call that every invest chat row holder implements to show one
 * message.
 */
package com.cylelor.dafang.biz.message.viewholder

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.cylelor.dafang.biz.message.bean.InvestMessageDTO

abstract class ViewHolderInvestBaseChat(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun setData(item: InvestMessageDTO)
}
