/*
 * Binds a CustomerGroup row by showing its caption and total. A tap opens the native customer
 * group module and hands it the caption and groupNo, serialized as a JSON object through
 * SlothGson.
 */
package com.cylelor.dafang.homepages.customer

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.dafang.R
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.models.CustomerGroup
import com.cylelor.dafang.utils.RouterUtil
import com.calnonex.slothrestme.SlothGson

class ViewHolderCustomerGroup(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val title : AppCompatTextView = itemView.findViewById(R.id.customer_group_item_title)
    private val count : AppCompatTextView = itemView.findViewById(R.id.customer_group_item_count)

    fun set(module: CustomerGroup){
        title.text = module.caption
        count.text = module.total
        // The listener is replaced on every set call, so a recycled holder always routes with the
        // group last bound to it.
        itemView.setOnClickListener{
            RouterUtil.go(RestConstants.nativeModuleURL("/modules/customer/group"), itemView.context, SlothGson.toJson(mapOf("caption" to module.caption, "groupNo" to module.groupNo)))
        }
    }

}
