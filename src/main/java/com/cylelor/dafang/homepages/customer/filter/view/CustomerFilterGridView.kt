/*
 * Lays out filter options as a grid of toggleable text cells, three per row, positioning each cell
 * inside the RelativeLayout purely by top and start margins. setData rebuilds the whole grid from
 * a key/value map and seeds selectItems from the keys already chosen. Each cell stores its
 * selected flag, title key and value in view tags. Its click listener reads those tags back to
 * switch the cell's background and text colour and to add or remove its entry in selectItems,
 * which callers read to get the current choices.
 */
package com.cylelor.dafang.homepages.customer.filter.view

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

/**
 * 客户筛选View
 */
class CustomerFilterGridView : RelativeLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

    }


    /**
     * 左右间距
     */
    private val widthMargin = context.dimen(R.dimen.dimen_14)

    /**
     * 上下间距
     */
    private val heightMargin = context.dimen(R.dimen.dimen_12)

    /**
     * 所选择的Item值
     */
    val selectItems = mutableMapOf<String, String>()

    /**
     * Rebuilds from scratch on every call, so earlier views and selections are discarded even if
     * the new items are null.
     */
    fun setData(items: LinkedHashMap<String, String>?, selects: Map<String, String>) {
        selectItems.clear()
        removeAllViews()
        // Four horizontal gaps are subtracted (two outer edges plus two between cells) before
        // dividing by three, e.g. width 1080 and margin 42 give (1080 - 168) / 3 = 304, with
        // integer division dropping any remainder.
        val singleItemViewWidth = (context.getWidthPixels() - widthMargin * 4) / 3//分3个
        val singleItemViewHeight = context.dimen(R.dimen.dimen_48)
        // With null items the grid stays empty and selectItems stays cleared.
        items ?: return
        // Starting at 3 lets index / 3 - 1 yield row 0 for the first three entries; the fifth
        // entry has index 7, so row 1, column 1.
        var index = 3
        items.forEach {
            val row = index / 3 - 1//第几行
            val column = index % 3//第几列
            // Equals row * (cell height + gap) + gap, so the first row sits one gap below the top.
            val marginTop = row * singleItemViewHeight + heightMargin + row * heightMargin
            // Applied as the start margin: column 2 gives 2 * width + 3 * gap.
            val marginEnd = column * singleItemViewWidth + widthMargin + column * widthMargin
            //创建TextView并设置文字
            val itemTextView = AppCompatTextView(context)
            itemTextView.setPadding(context.dimen(R.dimen.dimen_6), 0, context.dimen(R.dimen.dimen_6), 0)
            itemTextView.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
            itemTextView.text = it.key
            itemTextView.setTag(R.id.customer_select_is_selected, false)
            itemTextView.setTag(com.cylelor.crm.mobile.R.id.customer_select_title, it.key)
            itemTextView.setTag(R.id.customer_select_value, it.value)
            itemTextView.setLineSpacing(0f, 1f)
            itemTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.dimen(R.dimen.dimen_13).toFloat())
            itemTextView.maxLines = 2
            itemTextView.ellipsize = TextUtils.TruncateAt.END

            // Preselection matches on key only; the stored value comes from items, not from
            // selects.
            if (selects.containsKey(it.key)) {//选中过的设置默认选中
                itemTextView.setTag(R.id.customer_select_is_selected, true)
                itemTextView.background = context.drawable(R.drawable.shap_customer_filter_item_select_bg)
                itemTextView.setTextColor(context.color(R.color.color_FF4F25))
                selectItems[it.key] = it.value
            } else {
                itemTextView.setTag(R.id.customer_select_is_selected, false)
                itemTextView.background = context.drawable(R.drawable.shap_customer_filter_item_bg)
                itemTextView.setTextColor(context.color(R.color.color_333333))
            }
            val params = LayoutParams(
                    singleItemViewWidth,
                    singleItemViewHeight
            )
            params.topMargin = marginTop
            params.marginStart = marginEnd
            addView(itemTextView, params)
            itemTextView.setOnClickListener {
                //切换选中状态
                val isSelect = itemTextView.getTag(R.id.customer_select_is_selected)
                // A cell without the flag tag ignores the click.
                isSelect ?: return@setOnClickListener
                if (isSelect as Boolean) {
                    itemTextView.setTag(R.id.customer_select_is_selected, false)
                    itemTextView.background = context.drawable(R.drawable.shap_customer_filter_item_bg)
                    itemTextView.setTextColor(context.color(R.color.color_333333))
                    //移除选择
                    val key = itemTextView.getTag(com.cylelor.crm.mobile.R.id.customer_select_title)
                    // The title tag is the same key used in setData, so unselecting removes the
                    // entry seeded there.
                    selectItems.remove(key)
                } else {
                    itemTextView.setTag(R.id.customer_select_is_selected, true)
                    itemTextView.background = context.drawable(R.drawable.shap_customer_filter_item_select_bg)
                    itemTextView.setTextColor(context.color(R.color.color_FF4F25))
                    //设置选择项目值
                    val key = itemTextView.getTag(com.cylelor.crm.mobile.R.id.customer_select_title) as String
                    val value = itemTextView.getTag(R.id.customer_select_value) as String
                    // Re-selecting overwrites any existing entry with this cell's value.
                    selectItems[key] = value
                }
            }
            index++
        }

    }
}
