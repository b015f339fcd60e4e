/*
 * Binds one customer row: text fields from a CustomerItem, a strip of tag labels built in code,
 * and a click that records the customer's name in search history before routing to that customer's
 * detail page. Views are looked up once per holder. The set method rebuilds the tag strip and the
 * click listener on every bind, because RecyclerView reuses holders for different customers.
 */
package com.cylelor.dafang.homepages.customer.group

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
import com.cylelor.dafang.utils.RouterUtil

class ViewHolderGroupCustomer(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val name: AppCompatTextView = itemView.findViewById(R.id.customer_item_name)
    private val id: AppCompatTextView = itemView.findViewById(R.id.customer_item_id)
    private val gender: AppCompatTextView = itemView.findViewById(R.id.customer_item_gender)
    private val age: AppCompatTextView = itemView.findViewById(R.id.customer_item_age)
    private val exp: AppCompatTextView = itemView.findViewById(R.id.customer_item_exp)
    private val pkg: AppCompatTextView = itemView.findViewById(R.id.customer_item_package)

    private val tagContainer: LinearLayout = itemView.findViewById(R.id.customer_tags_container)

    fun set(model: CustomerItem) {
        // Removes the tag labels of the customer this holder showed before; without this, tags
        // from earlier binds would pile up.
        tagContainer.removeAllViews()
        name.text = model.customerName
        id.text = model.customerNo
        gender.text = model.gender
        age.text = itemView.context.getString(R.string.customer_item_tag_age, model.age)
        exp.text = itemView.context.getString(
                R.string.customer_item_tag_exp, model.stockAge)
        pkg.text = model.assetOther
        // A null or empty tag list hides the strip. Otherwise the strip is made visible again,
        // which matters when a reused holder was hidden earlier.
        model.tags?.let { tags ->
            if (tags.isEmpty()) {
                tagContainer.visibility = View.GONE
            } else {
                tagContainer.visibility = View.VISIBLE
                tags.forEachIndexed { index, s ->
                    val context = itemView.context
                    val view = AppCompatTextView(context)
                    view.text = s
                    // COMPLEX_UNIT_PX takes the size as raw pixels, so the dimen value is applied
                    // as pixels without further scaling.
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.dimen(R.dimen.dimen_11).toFloat())
                    view.setBackgroundColor(context.color(R.color.color_2295FF_1A))
                    view.setTextColor(context.color(R.color.color_2295FF))
                    view.gravity = Gravity.CENTER
                    view.setPadding(context.dimen(R.dimen.dimen_6), context.dimen(R.dimen.dimen_1),
                            context.dimen(R.dimen.dimen_6), context.dimen(R.dimen.dimen_1))
                    val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT)
                    params.gravity = Gravity.CENTER
                    // Only tags after the first get a start margin, so spacing falls between
                    // labels: tags at index 0, 1, 2 get none, dimen_6, dimen_6.
                    if (index > 0) params.marginStart = context.dimen(R.dimen.dimen_6)
                    tagContainer.addView(view, params)
                }
            }
        } ?: run {
            tagContainer.visibility = View.GONE
        }

        // Set on every bind so the listener captures the current model; the name is saved before
        // the route built from customerNo is opened.
        itemView.setOnClickListener {
            MyPreference.setSearchHistory(model.customerName)
            val s = RestConstants.customerDetail(model.customerNo)
            RouterUtil.go(s, itemView.context)
        }
    }

}
