package com.cylelor.dafang.baseutils.adapter

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.dafang.R
import com.cylelor.dafang.extensions.string

/**
 * Footer row of BaseLoadMoreAdapter: "load more" while more pages can load, else "no more data".
 */
class ViewHolderFootLoadMore(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val tips: AppCompatTextView = itemView.findViewById(R.id.footer_text)

    fun set(canLoadMore: Boolean) {
        tips.text = itemView.context.string(if (canLoadMore) R.string.rv_load_more else R.string.rv_no_data)
    }
}
