/*
 * Fills a recycled customer row from a CustomerItem. It sets the text fields, rebuilds one styled
 * tag view per tag, and wires two clicks. A row click saves the name and opens the customer detail
 * route. The call button dials. All views are looked up once when the holder is built, and set
 * rewrites them on every bind.
 */
package com.cylelor.crm.mobile.homepages.customer.group.viewholder

import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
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

class ViewHolderGroupCustomer(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val name = itemView.findViewById<AppCompatTextView>(R.id.customer_item_name)
    private val id = itemView.findViewById<AppCompatTextView>(R.id.customer_item_id)
    private val gender = itemView.findViewById<AppCompatTextView>(R.id.customer_item_gender)
    private val age = itemView.findViewById<AppCompatTextView>(R.id.customer_item_age)
    private val exp = itemView.findViewById<AppCompatTextView>(R.id.customer_item_exp)
    private val pkg = itemView.findViewById<AppCompatTextView>(R.id.customer_item_package)
    private val tagContainer = itemView.findViewById<LinearLayout>(R.id.customer_tags_container)
    private val call = itemView.findViewById<FrameLayout>(R.id.customer_item_call)

    fun set(model: CustomerItem) {
        // Holders are reused, so the old tags must be cleared or they would pile up across binds.
        tagContainer.removeAllViews()
        name.text = model.customerName
        // customerNumber is trimmed here and in both click handlers, for display, routing and
        // dialing.
        id.text = model.customerNumber.trim()
        gender.text = model.gender
        // The age and stock age fill the format arguments of string resources.
        age.text = itemView.context.getString(R.string.customer_item_tag_age, model.age)
        exp.text = itemView.context.getString(R.string.customer_item_tag_exp, model.stockAge)

        // A fixed Chinese label is followed by StringUtil.getString's result for assetAll, with "-
        // -" passed as its second argument.
        pkg.text = "资产".plus(StringUtil.getString(model.assetAll, "- -"))

        // A null list hides the container through the run branch. An empty list hides it too, and
        // the loop adds nothing.
        model.tags?.also {
            if (it.isEmpty()) {
                tagContainer.visibility = View.GONE
            } else {
                tagContainer.visibility = View.VISIBLE
            }
            // index counts the added tags so that only the first one gets no start margin.
            var index = 0
            it.forEach { tag ->
                val textView = AppCompatTextView(itemView.context)
                textView.text = tag
                // The value from dimen is used as raw pixels, so it is not scaled again.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimen(itemView.context, R.dimen.dimen_11).toFloat())
                textView.setBackgroundColor(color(itemView.context, R.color.color_2295FF_1A))
                textView.setTextColor(color(itemView.context, R.color.color_2295FF))
                textView.gravity = Gravity.CENTER
                textView.setPadding(
                    dimen(itemView.context, R.dimen.dimen_6), dimen(
                        itemView.context,
                        R.dimen.dimen_1
                    ),
                    dimen(itemView.context, R.dimen.dimen_6),
                    dimen(itemView.context, R.dimen.dimen_1)
                )

                val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                layoutParams.gravity = Gravity.CENTER

                // Example: three tags get start margins of 0, dimen_6 and dimen_6, which makes
                // gaps only between tags.
                if (index > 0) {
                    layoutParams.marginStart = dimen(itemView.context, R.dimen.dimen_6)
                }

                index ++
                tagContainer.addView(textView, layoutParams)
            }

        } ?: kotlin.run { tagContainer.visibility = View.GONE }




        // The listeners are set again on each bind, so they capture this model and not one from an
        // earlier bind.
        itemView.setOnClickListener {
            // The customer name goes into search history before the detail route opens.
            MyPreference.setSearchHistory(model.customerName)
            RouterUtil.go(RestConstants.customerDetail(model.customerNumber.trim()), itemView.context)
        }
        call.setOnClickListener {
            PhoneUtil.makeCall(itemView.context, model.customerNumber.trim())
        }
    }
}
