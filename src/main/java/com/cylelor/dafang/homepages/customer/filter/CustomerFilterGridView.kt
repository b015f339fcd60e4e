/*
 * Lays out filter options as a three-column grid of tappable text cells inside a RelativeLayout,
 * placing each cell by absolute margins. setData rebuilds every cell from a map of keys to values
 * and pre-selects the cells whose key appears in selects. Each tap toggles a cell's look and its
 * entry in selectItems, which holds the current choice. Each cell keeps its own title, value and
 * selected flag in view tags.
 */
package com.cylelor.dafang.homepages.customer.filter

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import com.cylelor.dafang.R
import com.cylelor.dafang.extensions.color
import com.cylelor.dafang.extensions.dimen
import com.cylelor.dafang.extensions.drawable
import com.cylelor.dafang.extensions.getWidthPixels

class CustomerFilterGridView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
): RelativeLayout(context, attrs, defStyleAttr) {

    private val widthMargin = context.dimen(R.dimen.dimen_14)
    private val heightMargin = context.dimen(R.dimen.dimen_12)

    /**
     * Maps each selected option's title to its value; setData clears and refills it, and taps then
     * update it.
     */
    val selectItems = mutableMapOf<String,String>()

    fun setData(map: LinkedHashMap<String,String>?, selects : Map<String,String>){
        selectItems.clear()
        removeAllViews()
        // The width leaves room for three columns and four gaps of widthMargin: the left edge, two
        // between the columns and the right edge.
        val width = (getWidthPixels(context) - widthMargin * 4) / 3
        val hight = context.dimen(R.dimen.dimen_48)
        // Starting at 3 puts the first entry in row 1, column 0; index / 3 gives the row number
        // and index % 3 gives the column.
        var index = 3
        map?.run map@ {
            entries.forEach { entry ->
                val rowCount = index / 3
                val rowIndex = index % 3
                // Row 1 sits heightMargin from the top and row 2 sits at hight + 2 * heightMargin,
                // so each row adds one cell height plus one gap.
                val topMargin = (rowCount - 1) * hight + heightMargin + (rowCount - 1) * heightMargin
                // The second entry (index 4, column 1) starts at width + 2 * widthMargin, which is
                // one cell plus the left gap and the gap between columns.
                val sMargin = rowIndex * width + widthMargin + rowIndex * widthMargin
                val view = AppCompatTextView(context)
                val dimen = context.dimen(R.dimen.dimen_6)
                view.setPadding(dimen, 0, context.dimen(R.dimen.dimen_6), 0)
                view.gravity = Gravity.CENTER
                view.text = entry.key
                view.setTag(R.id.customer_select_is_selected, false)
                view.setTag(R.id.customer_select_title,entry.key)
                view.setTag(R.id.customer_select_value,entry.value)
                view.setLineSpacing(0f, 1f)
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.dimen(R.dimen.dimen_13).toFloat())
                view.maxLines = 2
                view.ellipsize = TextUtils.TruncateAt.END
                // Only the keys of selects are checked, and the value stored in selectItems comes
                // from map; keys in selects that are missing from map are dropped.
                if (selects.containsKey(entry.key)){
                    view.setTag(R.id.customer_select_is_selected, true)
                    view.background = context.drawable(R.drawable.shap_customer_filter_item_select_bg)
                    view.setTextColor(context.color(R.color.color_FF4F25))
                    selectItems[entry.key] = entry.value
                }else{
                    view.setTag(R.id.customer_select_is_selected, false)
                    view.background = context.drawable(R.drawable.shap_customer_filter_item_bg)
                    view.setTextColor(context.color(R.color.color_333333))
                }
                val lp = LayoutParams(width, hight)
                lp.topMargin = topMargin
                lp.marginStart = sMargin
                addView(view,lp)
                // Each tap flips the selected tag and the style: deselecting removes the title
                // from selectItems, and selecting puts the title and its value back.
                view.setOnClickListener {
                    val isSelect = view.getTag(R.id.customer_select_is_selected)
                    if (isSelect != null) {
                        if (isSelect as Boolean){
                            view.setTag(R.id.customer_select_is_selected, false)
                            view.background = context.drawable(R.drawable.shap_customer_filter_item_bg)
                            view.setTextColor(context.color(R.color.color_333333))
                            selectItems.remove(view.getTag(R.id.customer_select_title))
                        }else{
                            view.setTag(R.id.customer_select_is_selected, true)
                            view.background = context.drawable(R.drawable.shap_customer_filter_item_select_bg)
                            view.setTextColor(context.color(R.color.color_FF4F25))
                            selectItems[view.getTag(R.id.customer_select_title) as String] = view.getTag(R.id.customer_select_value) as String
                        }
                    }

                }
                index++
            }
        }
    }

}
