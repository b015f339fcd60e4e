/*
 * Binds one customer row in the search results: set copies a CustomerItem's name, trimmed number,
 * gender, age, stock age and assets into the row's text views, rebuilds the tag strip from
 * scratch, and installs both click handlers. Tapping the row saves the customer name through
 * MyPreference.setSearchHistory and then routes to the detail page keyed by the trimmed number.
 * Tapping the call view dials that same trimmed number. The child views are looked up once per
 * holder and reused on every bind.
 */
package com.cylelor.dafang.homepages.customer.search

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
import com.cylelor.dafang.persistent.MyPreference
import com.cylelor.dafang.utils.PhoneUtil
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.StringUtil

class ViewHolderSearchCustomer(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val name: AppCompatTextView = itemView.findViewById(R.id.customer_item_name)
    private val id: AppCompatTextView = itemView.findViewById(R.id.customer_item_id)
    private val gender: AppCompatTextView = itemView.findViewById(R.id.customer_item_gender)
    private val age: AppCompatTextView = itemView.findViewById(R.id.customer_item_age)
    private val exp: AppCompatTextView = itemView.findViewById(R.id.customer_item_exp)
    private val pkg: AppCompatTextView = itemView.findViewById(R.id.customer_item_package)
    private val tagContainer: LinearLayout = itemView.findViewById(R.id.customer_tags_container)
    private val call: View = itemView.findViewById(R.id.customer_item_call)

    fun set(model: CustomerItem) {
        // Holders are recycled, so tag views from the previous customer must be dropped first;
        // without this each rebind would append its tags after the old ones.
        tagContainer.removeAllViews()
        name.text = model.customerName
        // The number is trimmed here and again in both click handlers, so the displayed id, the
        // detail route and the dialled number all use the same trimmed value.
        id.text = model.customerNumber.trim()
        gender.text = model.gender
        age.text = itemView.context.getString(R.string.customer_item_tag_age, model.age)
        exp.text = itemView.context.getString(R.string.customer_item_tag_exp, model.stockAge)
        // The asset text is a fixed prefix followed by whatever StringUtil.getString returns for
        // assetAll, with "--" passed as its second argument.
        pkg.text = "资产" + StringUtil.getString(model.assetAll, "--")

        val tags = model.tags
        if (tags != null) {
            // A null list and an empty list both hide the strip, and only a non-empty list shows
            // it; for an empty list forEachIndexed adds nothing.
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
                // Only tags after the first get a start margin, so with three tags the margins are
                // 0, dimen_6 and dimen_6, and the first tag sits flush with the container's start.
                if (i > 0) {
                    lp.marginStart = itemView.context.dimen(R.dimen.dimen_6)
                }
                tagContainer.addView(tv, lp)
            }
        } else {
            tagContainer.visibility = View.GONE
        }
        // Listeners are replaced on every bind, so each lambda captures the model now shown rather
        // than one from an earlier binding of this recycled holder.
        itemView.setOnClickListener {
            // The history entry is written before routing, so every row tap records the name.
            MyPreference.setSearchHistory(model.customerName)
            RouterUtil.go(RestConstants.customerDetail(model.customerNumber.trim()), itemView.context)
        }
        call.setOnClickListener {
            PhoneUtil.makeCall(itemView.context, model.customerNumber.trim())
        }
    }
}
