/*
 * Binds one customer row: its text fields, a row of tag chips built in code, and two click
 * actions. set runs on every bind, so it first empties the tag container and reassigns both click
 * listeners; this way a recycled row shows and acts on the current customer only. Tapping the row
 * records the name in search history and opens the customer detail route. Tapping the call button
 * dials the customer number.
 */
package com.cylelor.dafang.homepages.customer.group.viewholder

import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView

import com.cylelor.dafang.R
import com.cylelor.dafang.extensions.color
import com.cylelor.dafang.extensions.dimen
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.models.CustomerItem
import com.cylelor.dafang.persistent.MyPreference
import com.cylelor.dafang.utils.PhoneUtil
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.StringUtil

class ViewHolderGroupCustomer(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
    private val name: AppCompatTextView = itemView.findViewById(R.id.customer_item_name)
    private val id: AppCompatTextView = itemView.findViewById(R.id.customer_item_id)
    private val gender: AppCompatTextView = itemView.findViewById(R.id.customer_item_gender)
    private val age: AppCompatTextView = itemView.findViewById(R.id.customer_item_age)
    private val exp: AppCompatTextView = itemView.findViewById(R.id.customer_item_exp)
    private val pkg: AppCompatTextView = itemView.findViewById(R.id.customer_item_package)
    private val tagContainer: LinearLayout = itemView.findViewById(R.id.customer_tags_container)
    private val call: FrameLayout = itemView.findViewById(R.id.customer_item_call)

    fun set(model: CustomerItem) {
        // Recycled holders still hold the previous customer's tags.
        tagContainer.removeAllViews()
        name.text = model.customerName
        // customerNumber must be non-null here and in both click handlers, or the !! throws;
        // surrounding whitespace is trimmed each time.
        id.text = model.customerNumber!!.trim()
        gender.text = model.gender
        age.text = itemView.context.getString(R.string.customer_item_tag_age, model.age)
        exp.text = itemView.context.getString(R.string.customer_item_tag_exp, model.stockAge)
        pkg.text = "资产" + StringUtil.getString(model.assetAll, "- -")
        // Null or empty tags hide the container; otherwise it is shown and one text view is added
        // per tag.
        model.tags?.let {
            if (it.isEmpty()) {
                tagContainer.visibility = View.GONE
            } else {
                tagContainer.visibility = View.VISIBLE
            }
            it.forEachIndexed { i, tag ->
                val context = itemView.context
                val view: AppCompatTextView = AppCompatTextView(context).apply {
                    text = tag
                    // dimen returns an Int that is applied as a raw pixel size, hence
                    // COMPLEX_UNIT_PX.
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, dimen(context, R.dimen.dimen_11).toFloat())
                    setBackgroundColor(color(context, R.color.color_2295FF_1A))
                    setTextColor(color(context, R.color.color_2295FF))
                    gravity = Gravity.CENTER
                    setPadding(dimen(context, R.dimen.dimen_6), dimen(context, R.dimen.dimen_1), dimen(context, R.dimen.dimen_6), dimen(context, R.dimen.dimen_1))
                }
                val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                params.gravity = Gravity.CENTER
                // Only tags after the first get a start margin, so with three tags the margins are
                // none, dimen_6, dimen_6.
                if (i > 0) {
                    params.marginStart = dimen(itemView.context, R.dimen.dimen_6)
                }
                tagContainer.addView(view, params)
            }
        } ?: let {
            tagContainer.visibility = View.GONE
        }

        itemView.setOnClickListener {
            MyPreference.setSearchHistory(model.customerName)
            RouterUtil.go(RestConstants.customerDetail(model.customerNumber!!.trim()), itemView.context)
        }
        call.setOnClickListener {
            PhoneUtil.makeCall(itemView.context, model.customerNumber!!.trim())
        }
    }
}
