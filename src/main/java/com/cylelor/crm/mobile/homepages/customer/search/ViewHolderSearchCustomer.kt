/*
 * Binds one customer search result row. set() fills the fixed text views from a CustomerItem,
 * rebuilds the tag chips inside the tag container, and rewires the row and call button listeners.
 * Tapping the row stores the customer name in search history and routes to the detail page for the
 * trimmed customer number. Tapping the call button dials that number, and both clicks are reported
 * to the analytics tracker.
 */
package com.cylelor.crm.mobile.homepages.customer.search

import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.extensions.color
import com.cylelor.crm.mobile.extensions.dimen
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.networks.models.CustomerItem
import com.cylelor.crm.mobile.persistent.MyPreference
import com.cylelor.crm.mobile.utils.PhoneUtil
import com.cylelor.crm.mobile.utils.RouterUtil
import com.cylelor.crm.mobile.utils.StringUtil
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class ViewHolderSearchCustomer(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Views are looked up once per holder and reused on every later bind.
     */
    private val name: AppCompatTextView = itemView.findViewById(R.id.customer_item_name)
    private val id: AppCompatTextView = itemView.findViewById(R.id.customer_item_id)
    private val gender: AppCompatTextView = itemView.findViewById(R.id.customer_item_gender)
    private val age: AppCompatTextView = itemView.findViewById(R.id.customer_item_age)
    private val exp: AppCompatTextView = itemView.findViewById(R.id.customer_item_exp)
    private val pkg: AppCompatTextView = itemView.findViewById(R.id.customer_item_package)
    private val tagContainer: LinearLayout = itemView.findViewById(R.id.customer_tags_container)
    private val call: View = itemView.findViewById(R.id.customer_item_call)

    fun set(model: CustomerItem) {
        // Rows are recycled, so chips from a previous bind must be cleared first or they would
        // pile up.
        tagContainer.removeAllViews()
        name.text = model.customerName
        // customerNumber is force-unwrapped here and in both listeners, so a null number throws.
        // Trimming keeps the shown id, the routed id and the dialled number identical.
        id.text = model.customerNumber!!.trim()
        gender.text = model.gender
        age.text = itemView.context.getString(R.string.customer_item_tag_age,model.age)
        exp.text = itemView.context.getString(R.string.customer_item_tag_exp,model.stockAge)
        // The asset text is a fixed prefix followed by the result of StringUtil.getString, with
        // "--" passed as the fallback.
        pkg.text = "资产" + StringUtil.getString(model.assetAll,"--")

        val tags = model.tags
        // A null list and an empty list both hide the container; only a non-empty list shows it.
        if (tags != null) {
            if (tags.isEmpty()) {
                tagContainer.visibility = View.GONE
            } else {
                tagContainer.visibility = View.VISIBLE
            }
            tags.forEachIndexed { index, s ->
                val tag = AppCompatTextView(itemView.context)
                tag.text = s
                // The unit is raw pixels, so the dimension value is used as-is and not scaled
                // again as sp.
                tag.setTextSize(TypedValue.COMPLEX_UNIT_PX,dimen(itemView.context,R.dimen.dimen_11).toFloat())
                tag.setBackgroundColor(color(itemView.context,R.color.color_2295FF_1A))
                tag.setTextColor(color(itemView.context,R.color.color_2295FF))
                tag.gravity = Gravity.CENTER
                tag.setPadding(dimen(itemView.context,R.dimen.dimen_6),dimen(itemView.context,R.dimen.dimen_1),dimen(itemView.context,R.dimen.dimen_6),dimen(itemView.context,R.dimen.dimen_1))
                val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT)
                params.gravity = Gravity.CENTER
                // Only chips after the first get a start margin, so three tags get margins 0,
                // dimen_6 and dimen_6, with no gap before the first.
                if (index > 0) {
                    params.marginStart = dimen(itemView.context,R.dimen.dimen_6)
                }
                tagContainer.addView(tag,params)
            }
        } else {
            tagContainer.visibility = View.GONE
        }
        // Listeners are replaced on every bind so they capture the current model rather than the
        // one a recycled row last showed.
        itemView.setOnClickListener {
            // The name, not the number, is saved to history, and this happens before the detail
            // page is opened.
            MyPreference.setSearchHistory(model.customerName)
            val url = RestConstants.customerDetail(model.customerNumber!!.trim())
            RouterUtil.go(url,itemView.context)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        call.setOnClickListener {
            PhoneUtil.makeCall(itemView.context,model.customerNumber!!.trim())
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }




}
