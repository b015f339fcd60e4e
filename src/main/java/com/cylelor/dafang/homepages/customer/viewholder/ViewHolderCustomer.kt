/*
 * Binds one customer row in the customer list: set fills the row's text views from a CustomerItem,
 * rebuilds the tag strip and installs click handlers. Unlike the search row, a row tap only routes
 * to the detail page keyed by the trimmed customer number and writes no search history. The call
 * view dials that same trimmed number. The stock age and asset fields both get placeholder text
 * when their data is missing or empty.
 */
package com.cylelor.dafang.homepages.customer.viewholder

import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.cylelor.dafang.R
import com.cylelor.dafang.extensions.color
import com.cylelor.dafang.extensions.dimen
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.models.CustomerItem
import com.cylelor.dafang.utils.PhoneUtil
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.StringUtil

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
        // Required because holders are reused; otherwise tags from earlier customers would pile up
        // in the strip.
        tagContainer.removeAllViews()

        name.text = model.customerName
        id.text = model.customerNumber.trim()
        gender.text = model.gender
        age.text = itemView.context.getString(R.string.customer_item_tag_age, model.age)
        // An empty stockAge becomes "--", so the formatted string never shows a blank where the
        // value belongs; for example "" renders as the template filled with "--".
        val expStr = if (model.stockAge.isNotEmpty()) {
            model.stockAge
        } else {
            "--"
        }
        exp.text = itemView.context.getString(R.string.customer_item_tag_exp, expStr)
        // The second argument here is "- -" with a space, which differs from the "--" used in the
        // search row.
        pkg.text = "资产" + StringUtil.getString(model.assetAll, "- -")
        val tags = model.tags
        if (tags != null) {
            // Null and empty lists both end with the strip hidden; only a list with at least one
            // entry makes it visible.
            if (tags.isEmpty()) {
                tagContainer.visibility = View.GONE
            } else
                tagContainer.visibility = View.VISIBLE
            tags.forEachIndexed { i, s ->
                val tv = AppCompatTextView(itemView.context).apply {
                    text = s
                    setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            itemView.context.dimen(R.dimen.dimen_11).toFloat())
                    setBackgroundColor(
                            itemView.context.color(R.color.color_2295FF_1A))
                    setTextColor(itemView.context.color(R.color.color_2295FF))
                    gravity = Gravity.CENTER
                    setPadding(itemView.context.dimen(R.dimen.dimen_6),
                            itemView.context.dimen(R.dimen.dimen_1),
                            itemView.context.dimen(R.dimen.dimen_6),
                            itemView.context.dimen(R.dimen.dimen_1))
                }
                val lp = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT)
                lp.gravity = Gravity.CENTER
                // The first tag gets no start margin and each later tag gets dimen_6, so spacing
                // appears only between tags.
                if (i > 0) {
                    lp.marginStart = itemView.context.dimen(R.dimen.dimen_6)
                }
                tagContainer.addView(tv, lp)
            }
        } else {
            tagContainer.visibility = View.GONE
        }
        // Setting the listener on each bind replaces the old one, so a tap always opens the
        // customer currently bound.
        itemView.setOnClickListener {
            RouterUtil.go(RestConstants.customerDetail(model.customerNumber.trim()), itemView.context)
        }
        call.setOnClickListener {
            PhoneUtil.makeCall(itemView.context, model.customerNumber.trim())
        }
    }
}
