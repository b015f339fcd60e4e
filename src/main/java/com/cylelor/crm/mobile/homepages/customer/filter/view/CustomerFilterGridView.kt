/*
 * Builds a three-column grid of tappable text cells from a key/value map and tracks which entries
 * are selected. setData clears the view, places one cell per entry by absolute margins inside the
 * RelativeLayout, and highlights keys already present in the passed selection. Each cell keeps its
 * selected flag, key and value in view tags. A click flips that flag, restyles the cell and adds
 * or removes the entry in selectItems, which callers read as the current choice.
 */
package com.cylelor.crm.mobile.homepages.customer.filter.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.extensions.color
import com.cylelor.crm.mobile.extensions.dimen
import com.cylelor.crm.mobile.extensions.drawable
import com.cylelor.crm.mobile.extensions.getWidthPixels
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

class CustomerFilterGridView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Horizontal gap used both at the outer edges and between columns; heightMargin plays the same
     * role vertically.
     */
    private val widthMargin = dimen(context, R.dimen.dimen_14)
    private val heightMargin = dimen(context, R.dimen.dimen_12)

    /**
     * Rebuilt on every setData call, so it only ever holds entries of the latest itemMap, and
     * selects keys absent from that map are dropped.
     */
    val selectItems = mutableMapOf<String, String>()

    fun setData(itemMap: LinkedHashMap<String, String>?, selects: Map<String, String>) {
        selectItems.clear()
        removeAllViews()

        // Screen width minus four gaps (two edges, two between columns) split three ways, so cells
        // assume the grid spans the full screen width.
        val childWidth = (getWidthPixels(context) - widthMargin * 4) / 3
        val childHeight = dimen(context, R.dimen.dimen_48)
        // Starting at 3 makes the first item land on row 3/3-1 = 0, column 0; the fifth item has
        // index 7, giving row 1, column 1.
        var index = 3
        itemMap?.forEach {
            // 横列数
            val row = index / 3 - 1
            val column = index % 3
            // Each row adds one gap plus one cell height, so row 1 sits at 2 * heightMargin +
            // childHeight from the top.
            val topMargin = heightMargin + row * heightMargin + row * childHeight
            val startMargin = widthMargin + column * widthMargin + column * childWidth
            val itemViewTv = AppCompatTextView(context)
            itemViewTv.setPadding(
                dimen(context, R.dimen.dimen_6),
                0,
                dimen(context, R.dimen.dimen_6),
                0
            )
            itemViewTv.gravity = Gravity.CENTER
            itemViewTv.text = it.key
            itemViewTv.setTag(R.id.customer_select_is_selected, false)
            itemViewTv.setTag(R.id.customer_select_data, it.key)
            itemViewTv.setTag(R.id.customer_select_value, it.value)
            itemViewTv.setLineSpacing(0f, 1f)
            itemViewTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimen(context, R.dimen.dimen_13).toFloat())
            itemViewTv.maxLines = 2
            itemViewTv.ellipsize = TextUtils.TruncateAt.END

            // Only a matching key is checked; the value stored comes from itemMap, not from
            // selects.
            if (selects.containsKey(it.key)) {
                itemViewTv.setTag(R.id.customer_select_is_selected, true)
                itemViewTv.background =
                    drawable(context, R.drawable.shap_customer_filter_item_select_bg)
                itemViewTv.setTextColor(color(context, R.color.color_FF4F25))
                selectItems[it.key] = it.value
            } else {
                itemViewTv.setTag(R.id.customer_select_is_selected, false)
                itemViewTv.background =
                    drawable(context, R.drawable.shap_customer_filter_item_bg)
                itemViewTv.setTextColor(color(context, R.color.color_333333))
            }

            // Cells are not laid out relative to each other; their margins alone fix their place
            // in the grid.
            val params = LayoutParams(childWidth, childHeight)
            params.topMargin = topMargin
            params.marginStart = startMargin
            addView(itemViewTv, params)

            // State is read back from the tags rather than captured, so the listener always sees
            // the latest toggle.
            itemViewTv.setOnClickListener { v ->
                val tag = itemViewTv.getTag(R.id.customer_select_is_selected)
                if (tag != null) {
                    if (tag as Boolean) {
                        itemViewTv.setTag(R.id.customer_select_is_selected, false)
                        itemViewTv.background =
                            drawable(context, R.drawable.shap_customer_filter_item_bg)
                        itemViewTv.setTextColor(color(context, R.color.color_333333))
                        val key = itemViewTv.getTag(R.id.customer_select_data) as? String
                        selectItems.remove(key)
                    } else {
                        itemViewTv.setTag(R.id.customer_select_is_selected, true)
                        itemViewTv.background =
                            drawable(context, R.drawable.shap_customer_filter_item_select_bg)
                        itemViewTv.setTextColor(color(context, R.color.color_FF4F25))
                        val key = itemViewTv.getTag(R.id.customer_select_data) as String
                        val value = itemViewTv.getTag(R.id.customer_select_value) as String
                        selectItems[key] = value
                    }
                }
                // Reports the click to the Sensors Data analytics SDK after the selection has been
                // updated.
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
            index++
        }
    }
}
