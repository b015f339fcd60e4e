/*
 * Binds one customer group into a row, putting its caption and total into two text views and its
 * background resource on the root layout. A tap routes to the group's url with a JSON string that
 * carries the caption as navigation_title.
 */
package com.cylelor.dafang.homepages.customer.viewholder

import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.cylelor.dafang.R
import com.cylelor.dafang.networks.models.CustomerGroup
import com.cylelor.dafang.utils.RouterUtil
import com.calnonex.slothrestme.SlothGson

class ViewHolderCustomerGroup(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val title = itemView.findViewById<AppCompatTextView>(R.id.customer_group_item_title)
    private val count = itemView.findViewById<AppCompatTextView>(R.id.customer_group_item_count)
    private val root = itemView.findViewById<LinearLayout>(R.id.ll_customer_gourp_root)

    fun set(module: CustomerGroup) {
        title.text = module.caption
        count.text = module.total
        root.setBackgroundResource(module.background)

        val param = mutableMapOf<String, Any?>()
        param["navigation_title"] = module.caption

        // The listener is replaced on every bind, so a recycled row routes only for the group it
        // last showed.
        itemView.setOnClickListener {
            RouterUtil.go(module.url, itemView.context, SlothGson.toJson(param))
        }
    }
}
