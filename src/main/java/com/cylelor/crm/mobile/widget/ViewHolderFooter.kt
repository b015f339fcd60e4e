/*
 * Binds the list footer text to a CustomerItem, choosing between the no-data and load-more
 * strings.
 */
package com.cylelor.crm.mobile.widget

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.extensions.string
import com.cylelor.crm.mobile.networks.models.CustomerItem

class ViewHolderFooter(itemView: View) : RecyclerView.ViewHolder(itemView) {

  private val tips: AppCompatTextView = itemView.findViewById(R.id.footer_text)

  fun set(model: CustomerItem) {
    // The last flag picks the no-data message; any other item shows load-more.
    if (model.last) tips.text = itemView.context.string(R.string.rv_no_data)
    else tips.text = itemView.context.string(R.string.rv_load_more)
  }
}
