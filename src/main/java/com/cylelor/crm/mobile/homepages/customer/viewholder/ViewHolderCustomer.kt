/*
 * Binds one row in the customer list, using the same view ids as the search row. set() fills the
 * text views from a CustomerItem, rebuilds the tag chips and sets both click listeners. Unlike the
 * search row, tapping here routes straight to the detail page without writing search history, and
 * an empty stock age is shown as "--". The call button dials the trimmed customer number, and both
 * clicks are reported to the analytics tracker.
 */
package com.cylelor.crm.mobile.homepages.customer.viewholder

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
import com.cylelor.crm.mobile.utils.PhoneUtil
import com.cylelor.crm.mobile.utils.RouterUtil
import com.cylelor.crm.mobile.utils.StringUtil
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class ViewHolderCustomer(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val name: AppCompatTextView = itemView.findViewById(R.id.customer_item_name)
    private val id: AppCompatTextView = itemView.findViewById(R.id.customer_item_id)
    private val gender: AppCompatTextView = itemView.findViewById(R.id.customer_item_gender)
    private val age: AppCompatTextView = itemView.findViewById(R.id.customer_item_age)
    private val exp: AppCompatTextView = itemView.findViewById(R.id.customer_item_exp)
    private val pkg: AppCompatTextView = itemView.findViewById(R.id.customer_item_package)
    private val tagContainer: LinearLayout = itemView.findViewById(R.id.customer_tags_container)
    private val call: View = itemView.findViewById(R.id.customer_item_call)

    fun set(model: CustomerItem) {
        // Recycled rows keep their old chips unless these are cleared before new ones are added.
        tagContainer.removeAllViews()
        name.text = model.customerName
        // Force-unwrapping customerNumber means a null number throws here. The same trimmed value
        // feeds the detail route and the dialler.
        id.text = model.customerNumber!!.trim()
        gender.text = model.gender
        age.text = itemView.context.getString(R.string.customer_item_tag_age,model.age)
        // An empty string is replaced by "--", while a value such as "3" is passed to the format
        // string unchanged.
        val stockAge = if (model.stockAge.isNotEmpty()) model.stockAge else "--"
        exp.text = itemView.context.getString(R.string.customer_item_tag_exp,stockAge)
        // The fallback given here is "- -" with a space, not the "--" used for stock age.
        pkg.text = "资产" + StringUtil.getString(model.assetAll,"- -")
        val tags = model.tags
        // The container is hidden for null or empty tags and shown only when at least one tag
        // exists.
        if (tags != null) {
            if (tags.isEmpty()) {
                tagContainer.visibility = View.GONE
            } else {
                tagContainer.visibility = View.VISIBLE
            }
            // Each tag becomes a new centred chip sized in raw pixels. Chips after the first get a
            // dimen_6 start margin, so the first one sits flush.
            tags.forEachIndexed { index, s ->
                val tag = AppCompatTextView(itemView.context)
                tag.text = s
                tag.setTextSize(TypedValue.COMPLEX_UNIT_PX,dimen(itemView.context,R.dimen.dimen_11).toFloat())
                tag.setBackgroundColor(color(itemView.context,R.color.color_2295FF_1A))
                tag.setTextColor(color(itemView.context,R.color.color_2295FF))
                tag.gravity = Gravity.CENTER
                tag.setPadding(dimen(itemView.context,R.dimen.dimen_6),dimen(itemView.context,R.dimen.dimen_1),dimen(itemView.context,R.dimen.dimen_6),dimen(itemView.context,R.dimen.dimen_1))
                val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT)
                params.gravity = Gravity.CENTER
                if (index > 0) {
                    params.marginStart = dimen(itemView.context,R.dimen.dimen_6)
                }
                tagContainer.addView(tag,params)
            }
        } else {
            tagContainer.visibility = View.GONE
        }
        // Each bind replaces the listeners so they capture the model of the current bind.
        itemView.setOnClickListener {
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
