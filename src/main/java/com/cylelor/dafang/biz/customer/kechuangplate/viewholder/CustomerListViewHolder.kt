/*
 * Fills one customer-list row from a CustomerItem. The init block looks up each child view once.
 * setData then picks one of three layouts: isSmall is tested first, then isAdvisor, and any other
 * item gets the default layout. It then rebuilds the tag chips and, for advisor rows, the star
 * rating, and sets click handlers that open the customer detail route or place a call. formatTime
 * and getString put placeholders in place of missing values. Rows are recycled, so each bind must
 * reset any view an earlier item may have changed.
 */
package com.cylelor.dafang.biz.customer.kechuangplate.viewholder

import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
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

import java.text.SimpleDateFormat

class CustomerListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val name: AppCompatTextView
    private val age: AppCompatTextView
    private val type: AppCompatTextView
    private val itemTag: AppCompatTextView
    private val tradeDate: AppCompatTextView
    private val money: AppCompatTextView
    private val tagContainer: LinearLayout
    private val predictContainer: LinearLayout
    private val call: View

    init {
        name = itemView.findViewById(R.id.customer_item_name)
        age = itemView.findViewById(R.id.customer_item_stock_age)
        type = itemView.findViewById(R.id.customer_item_type)
        itemTag = itemView.findViewById(R.id.customer_item_tag)
        tradeDate = itemView.findViewById(R.id.customer_item_trade_date)
        money = itemView.findViewById(R.id.customer_item_money)
        tagContainer = itemView.findViewById<LinearLayout>(R.id.customer_tags_container)
        predictContainer = itemView.findViewById(R.id.ll_predict)
        call = itemView.findViewById(R.id.customer_item_call)
    }

    fun setData(model: CustomerItem) {
        // A recycled holder still holds the chips of its previous item, so they are cleared before
        // new ones are added.
        tagContainer.removeAllViews()
        name.text = model.customerName
        // An item with both isSmall and isAdvisor set takes this branch, because isSmall is tested
        // first.
        if (model.isSmall) { // 微小额
            age.visibility = View.VISIBLE
            tradeDate.visibility = View.GONE
            predictContainer.visibility = View.GONE
            // getString here is this class's helper, so an empty stock age is shown as "--".
            age.text = itemView.context.getString(R.string.customer_item_tag_stock_age, getString(model.stockAge))
            type.text = "成为小额${formatTime(model.becomeDate)}"
            itemTag.visibility = View.GONE
            money.text = "资产${getString(model.assetFZ)}元"
        } else if (model.isAdvisor) {  // 投顾用户
            age.visibility = View.GONE
            tradeDate.visibility = View.VISIBLE
            tradeDate.text = "${StringUtil.getString(model.tradeDate, "--")}推荐"
            type.text = "访问投顾${StringUtil.getString(model.visitsNums, "--")}次"
            itemTag.text = "${StringUtil.getString(model.riskLevel, "--")}"
            itemTag.visibility = View.VISIBLE
            // The amount is blanked so that a recycled row does not keep the previous customer's
            // money text.
            money.text = ""

            predictContainer.visibility = View.VISIBLE
            // The stars are rebuilt on each bind, so the old ones are removed first.
            predictContainer.removeAllViews()
            var predictLevel = model.predictLevel.toInt()

            // Always draws five stars. With predictLevel 3, stars 1 to 3 are red and stars 4 and 5
            // are gray. A level of 0 or less makes all five gray, and any level above 5 makes all
            // five red.
            for (i in 1..5) {
                var imageView = AppCompatImageView(itemView.context)
                if (i <= predictLevel) {
                    imageView.setBackgroundResource(R.drawable.svg_customer_advisor_star_red)
                } else {
                    imageView.setBackgroundResource(R.drawable.svg_customer_advisor_star_gray)
                }

                imageView.setPadding(
                    itemView.context.dimen(R.dimen.dimen_3),
                    itemView.context.dimen(R.dimen.dimen_1),
                    itemView.context.dimen(R.dimen.dimen_3),
                    itemView.context.dimen(R.dimen.dimen_1)
                )

                // Each star sits in a fixed square of dimen_12, inset by 3 horizontally and 1
                // vertically.
                val layout = LinearLayout.LayoutParams(
                    itemView.context.dimen(R.dimen.dimen_12),
                    itemView.context.dimen(R.dimen.dimen_12)
                )
                layout.gravity = Gravity.CENTER_VERTICAL or Gravity.CENTER
                predictContainer.addView(imageView, layout)
            }
        } else {
            // The default layout shows the stock age and uses the type and money fields for risk
            // level and the last-twenty average. Empty values become "--".
            age.text = itemView.context.getString(R.string.customer_item_tag_stock_age, getString(model.stockAge))
            predictContainer.visibility = View.GONE
            age.visibility = View.VISIBLE
            tradeDate.visibility = View.GONE
            itemTag.visibility = View.VISIBLE
            type.text = getString(model.riskLevel)
            money.text = getString(model.lastTwentyAvg)
        }

        // A null list and an empty list both hide the container. An empty list adds no chips.
        val tags = model.tags
        if (tags != null) {
            if (tags.isEmpty()) {
                tagContainer.visibility = View.GONE
            } else {
                tagContainer.visibility = View.VISIBLE
            }

            tags.forEachIndexed { index, it ->
                var tv = AppCompatTextView(itemView.context)
                tv.text = it
                // The dimen value is applied in pixel units, so it is not scaled again as sp.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, itemView.context.dimen(R.dimen.dimen_11)
                    .toFloat()
                )
                // The chip colour is chosen by exact label match. The first label has its own
                // colour pair. The next three labels share a second pair. Any other text gets the
                // default pair.
                if (tv.text == "推荐开通") {
                    tv.setBackgroundColor(itemView.context.color(R.color.color_FF4F25_1A))
                    tv.setTextColor(itemView.context.color(R.color.color_FF4F25))
                } else if (tv.text == "推荐激活") {
                    tv.setBackgroundColor(itemView.context.color(R.color.color_FF8442_1A))
                    tv.setTextColor(itemView.context.color(R.color.color_FF8442))
                } else if (tv.text == "推荐签约") {
                    tv.setBackgroundColor(itemView.context.color(R.color.color_FF8442_1A))
                    tv.setTextColor(itemView.context.color(R.color.color_FF8442))
                } else if (tv.text == "未达标") {
                    tv.setBackgroundColor(itemView.context.color(R.color.color_FF8442_1A))
                    tv.setTextColor(itemView.context.color(R.color.color_FF8442))
                } else {
                    tv.setBackgroundColor(itemView.context.color(R.color.color_2295FF_1A))
                    tv.setTextColor(itemView.context.color(R.color.color_2295FF))
                }
                tv.gravity = Gravity.CENTER
                tv.setPadding(
                    itemView.context.dimen(R.dimen.dimen_6),
                    itemView.context.dimen(R.dimen.dimen_1),
                    itemView.context.dimen(R.dimen.dimen_6),
                    itemView.context.dimen(R.dimen.dimen_1)
                )
                val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )

                params.gravity = Gravity.CENTER_VERTICAL or Gravity.CENTER
                // Only chips after the first get a start margin, so the first chip lines up with
                // the container's edge.
                if (index > 0) {
                    params.marginStart = itemView.context.dimen(R.dimen.dimen_6)
                }
                tagContainer.addView(tv, params)
            }
        } else {
            tagContainer.visibility = View.GONE
        }

        // Both listeners are replaced on every bind and capture the current model, so a recycled
        // row always acts on the customer it is showing now.
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                var path = RestConstants.customerDetail(model.customerNumber)
                RouterUtil.go(path, itemView.context)
            }
        })

        call.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // customerNumber is the value used for the call, the same value that builds the
                // detail route above.
                PhoneUtil.makeCall(itemView.context, model.customerNumber)
            }
        })
    }

    /**
     * Converts an eight-digit year-month-day string into slash-separated form. Null or empty input
     * gives "----/--/--". Non-empty text that SimpleDateFormat cannot parse makes parse throw, so
     * that exception reaches the caller.
     */
    fun formatTime(str: String?): String {
        if (str.isNullOrEmpty()) {
            return "----/--/--"
        }

        var d = SimpleDateFormat("yyyyMMdd")
            .parse(str)

        if (d != null) {
            return SimpleDateFormat("yyyy/MM/dd")
                .format(d)
        }

        return "--"
    }

    /**
     * Returns "--" for null or empty input and returns any other input unchanged.
     */
    fun getString(str: String?): String {
        if (str.isNullOrEmpty()) {
            return "--"
        } else {
            return str
        }
    }

}
