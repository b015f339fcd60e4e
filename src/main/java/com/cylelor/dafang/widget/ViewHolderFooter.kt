/*
 * Footer row for a customer list that shows a no-more-data message when the model is marked last
 * and a load-more message otherwise.
 */
package com.cylelor.dafang.widget

import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.cylelor.dafang.R
import com.cylelor.dafang.extensions.string
import com.cylelor.dafang.networks.models.CustomerItem

class ViewHolderFooter(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val tips: AppCompatTextView = itemView.findViewById(R.id.footer_text)
    fun set(model: CustomerItem) {
        if (model.last) tips.text = itemView.context.string(R.string.rv_no_data)
        else tips.text = itemView.context.string(R.string.rv_load_more)
    }
}
