/*
 * Builds a numeric range filter: two number fields for a start and an end value with a thin
 * divider between them, followed by a three-column grid of preset chips built from a
 * label-to-range map. setData must run before anything shows, and it discards all children and
 * rebuilds them, so typed values survive a rebuild only if passed back in as sv and ev. Tapping a
 * chip writes its "start,end" tag into the two fields. Text watchers on both fields then highlight
 * whichever of three fixed preset tags matches the current pair. Callers read the result through
 * startValue and endValue.
 */
package com.cylelor.dafang.homepages.customer.filter

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView

import com.cylelor.dafang.R
import com.cylelor.dafang.extensions.color
import com.cylelor.dafang.extensions.dimen
import com.cylelor.dafang.extensions.drawable
import com.cylelor.dafang.extensions.getWidthPixels
import com.cylelor.dafang.extensions.string

/**
 * Every child is placed through RelativeLayout margins and rules computed in setData rather than
 * an XML layout, and the two fields are found again later by their fixed ids.
 */
class CustomerFilterInputView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Horizontal gap used at both screen edges and between grid columns; the grid reserves four of
     * these across the screen width.
     */
    private val widthMargin = dimen(context, R.dimen.dimen_14)
    /**
     * Vertical gap above the field row and between chip rows.
     */
    private val heightMargin = dimen(context, R.dimen.dimen_12)

    /**
     * Looks the field up by id on each read instead of holding a reference, because setData
     * replaces the field; before setData runs, or if that child is not an edit field, the value is
     * an empty string.
     */
    val startValue: String
        get() {
            val startEdit = findViewById<View>(R.id.customer_value_start)
            return (startEdit as? AppCompatEditText)?.let { it.text.toString() } ?: ""
        }

    /**
     * Same lookup as startValue for the end field; an empty result is also what a chip with the
     * unlimited end leaves here.
     */
    val endValue: String
        get() {
            val endEdit = findViewById<View>(R.id.customer_value_end)
            return (endEdit as? AppCompatEditText)?.let { it.text.toString() } ?: ""
        }

    /**
     * Rebuilds the whole view: it recreates the two fields, the divider and one chip per map
     * entry, then fills the fields with sv and ev. A null or empty map yields just the field row.
     */
    fun setData(map: LinkedHashMap<String, String>?, sv: String = "", ev: String = "") {
        // Earlier fields, chips and watchers are dropped here, so text typed before this call is
        // lost unless it is passed in again.
        removeAllViews()

        val startEdit = AppCompatEditText(context).apply {
            id = R.id.customer_value_start
        }
        val endEdit = AppCompatEditText(context).apply {
            id = R.id.customer_value_end
        }

        // Grid column width: three equal columns sharing the screen with four margins (both edges
        // and two gaps). For example, a 1080 px screen with a 40 px margin gives (1080 - 160) / 3
        // = 306 px per column.
        val width = (getWidthPixels(context) - widthMargin * 4) / 3
        val height = dimen(context, R.dimen.dimen_32)
        // Field height; height above is the chip height and currently comes from the same
        // dimension.
        val oneHeight = dimen(context, R.dimen.dimen_32)
        // One twentieth of the same usable width, truncated to an int; each field takes nine of
        // these units and the divider takes one. With the numbers above, 920 / 20.0 = 46, so each
        // field is 414 px and the divider 46 px.
        val leftEdge = ((getWidthPixels(context) - widthMargin * 4) / 20.0).toInt()

        startEdit.run {
            // 设置顶部文字提示的位置
            gravity = Gravity.CENTER
            // 设置输入类型
            inputType = InputType.TYPE_CLASS_NUMBER
            hint = string(this@CustomerFilterInputView.context, R.string.zero)
            // Hides the hint while the field has focus and restores it on blur; chip clicks clear
            // focus, so the hint comes back when a chip empties the field.
            setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    if (v is AppCompatEditText) v.hint = ""
                } else if (v is AppCompatEditText) {
                    v.hint = string(this@CustomerFilterInputView.context, R.string.zero)
                }
            }
            setHintTextColor(color(this@CustomerFilterInputView.context, R.color.color_CCCCCC))
            // 设置输入框内字体大小
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                dimen(this@CustomerFilterInputView.context, R.dimen.dimen_13).toFloat()
            )
            maxLines = 1
            // 只保留一行
            setSingleLine()
            // 隐藏输入框底部白线
            background =
                drawable(this@CustomerFilterInputView.context, R.drawable.shap_customer_filter_edit_bg)
            // The keyboard shows a next action here and a done action on the end field.
            imeOptions = EditorInfo.IME_ACTION_NEXT
            setPaddingRelative(0, 0, 0, 0)
            // Pinned to the start edge with the side margin; both fields share the same top
            // margin, so together they fill the first grid row.
            this@CustomerFilterInputView.addView(this, LayoutParams((leftEdge * 9), oneHeight).apply {
                topMargin = heightMargin
                marginStart = widthMargin
                addRule(ALIGN_PARENT_START, 1)
            })
        }

        // Divider between the fields: leftEdge wide, one pixel high and horizontally centered, so
        // it sits in the gap between the two edge-aligned fields.
        View(context).run {
            setBackgroundColor(color(this@CustomerFilterInputView.context, R.color.color_E5E5E5))
            addView(
                this, LayoutParams(
                    leftEdge, dimen(
                        this@CustomerFilterInputView.context,
                        R.dimen.dimen_1px
                    )
                ).apply {
                    topMargin = dimen(this@CustomerFilterInputView.context, R.dimen.dimen_29)
                    addRule(CENTER_HORIZONTAL, 1)
                })
        }

        endEdit.run {
            // 设置顶部文字提示的位置
            gravity = Gravity.CENTER
            // 设置输入类型
            inputType = InputType.TYPE_CLASS_NUMBER
            hint = string(this@CustomerFilterInputView.context, R.string.unlimited)
            setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    if (v is AppCompatEditText) v.hint = ""
                } else if (v is AppCompatEditText) {
                    v.hint = string(this@CustomerFilterInputView.context, R.string.unlimited)
                }
            }
            setHintTextColor(color(this@CustomerFilterInputView.context, R.color.color_CCCCCC))
            // 设置输入框内字体大小
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                dimen(this@CustomerFilterInputView.context, R.dimen.dimen_13).toFloat()
            )
            maxLines = 1
            // 只保留一行
            setSingleLine()
            // 隐藏输入框底部白线
            background =
                drawable(this@CustomerFilterInputView.context, R.drawable.shap_customer_filter_edit_bg)
            imeOptions = EditorInfo.IME_ACTION_DONE
            setPaddingRelative(0, 0, 0, 0)
            // Mirror of the start field, pinned to the end edge instead.
            this@CustomerFilterInputView.addView(this, LayoutParams((leftEdge * 9), oneHeight).apply {
                topMargin = heightMargin
                marginEnd = widthMargin
                addRule(ALIGN_PARENT_END, 1)
            })
        }

        // On every change to the start field, it first resets the three fixed preset chips to the
        // normal style, then highlights the one whose range the fields now match, if any. Chips
        // whose tag is not one of these three are never restyled by either watcher.
        startEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // findViewWithTag yields null when no chip carries this tag; null fails the type
                // check, so nothing is restyled.
                findViewWithTag<View>("0,20").apply {
                    if (this is AppCompatTextView) {
                        setTextColor(color(this@CustomerFilterInputView.context, R.color.color_333333))
                        background = drawable(
                            this@CustomerFilterInputView.context,
                            R.drawable.shap_customer_filter_item_bg
                        )
                    }
                }
                findViewWithTag<View>("20,100").apply {
                    if (this is AppCompatTextView) {
                        setTextColor(color(this@CustomerFilterInputView.context, R.color.color_333333))
                        background = drawable(
                            this@CustomerFilterInputView.context,
                            R.drawable.shap_customer_filter_item_bg
                        )
                    }
                }
                findViewWithTag<View>(
                    "100,${string(
                        this@CustomerFilterInputView.context,
                        R.string.unlimited
                    )}"
                ).apply {
                    if (this is AppCompatTextView) {
                        setTextColor(color(this@CustomerFilterInputView.context, R.color.color_333333))
                        background = drawable(
                            this@CustomerFilterInputView.context,
                            R.drawable.shap_customer_filter_item_bg
                        )
                    }
                }
                // A start of 0 or an empty start counts as the lower bound of the first preset.
                // Example: start empty and end "20" highlights the chip tagged "0,20".
                if ((startEdit.text.toString() == "0" || startEdit.text.toString().isEmpty()) && endEdit.text.toString() == "20") {
                    findViewWithTag<View>("0,20").apply {
                        if (this is AppCompatTextView) {
                            setTextColor(
                                color(
                                    this@CustomerFilterInputView.context,
                                    R.color.color_FF4F25
                                )
                            )
                            background = drawable(
                                this@CustomerFilterInputView.context,
                                R.drawable.shap_customer_filter_item_select_bg
                            )
                        }
                    }
                    // The returns only skip the remaining checks, because the reset above has
                    // already run.
                    return
                } else if (startEdit.text.toString() == "20" && endEdit.text.toString() == "100") {
                    findViewWithTag<View>("20,100").apply {
                        if (this is AppCompatTextView) {
                            setTextColor(
                                color(
                                    this@CustomerFilterInputView.context,
                                    R.color.color_FF4F25
                                )
                            )
                            background = drawable(
                                this@CustomerFilterInputView.context,
                                R.drawable.shap_customer_filter_item_select_bg
                            )
                        }
                    }
                    return
                } else if (startEdit.text.toString() == "100" && (endEdit.text.toString().isEmpty() || endEdit.text.toString() == string(
                        this@CustomerFilterInputView.context,
                        R.string.unlimited
                    ))
                ) {
                    // The last preset accepts an empty end, since a chip click stores the
                    // unlimited end as an empty field, as well as the unlimited string typed in
                    // literally.
                    findViewWithTag<View>(
                        "100,${string(
                            this@CustomerFilterInputView.context,
                            R.string.unlimited
                        )}"
                    ).apply {
                        if (this is AppCompatTextView) {
                            setTextColor(
                                color(
                                    this@CustomerFilterInputView.context,
                                    R.color.color_FF4F25
                                )
                            )
                            background = drawable(
                                this@CustomerFilterInputView.context,
                                R.drawable.shap_customer_filter_item_select_bg
                            )
                        }
                    }
                    return
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Checks for a match first and resets the three chips only when nothing matches, which is
        // the reverse of the start watcher's order. When a chip click fills both fields, the start
        // watcher has already reset every chip before this one highlights the match.
        endEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if ((startEdit.text.toString() == "0" || startEdit.text.toString().isEmpty()) && endEdit.text.toString() == "20") {
                    findViewWithTag<View>("0,20").apply {
                        if (this is AppCompatTextView) {
                            setTextColor(
                                color(
                                    this@CustomerFilterInputView.context,
                                    R.color.color_FF4F25
                                )
                            )
                            background = drawable(
                                this@CustomerFilterInputView.context,
                                R.drawable.shap_customer_filter_item_select_bg
                            )
                        }
                    }
                    return
                } else if (startEdit.text.toString() == "20" && endEdit.text.toString() == "100") {
                    findViewWithTag<View>("20,100").apply {
                        if (this is AppCompatTextView) {
                            setTextColor(
                                color(
                                    this@CustomerFilterInputView.context,
                                    R.color.color_FF4F25
                                )
                            )
                            background = drawable(
                                this@CustomerFilterInputView.context,
                                R.drawable.shap_customer_filter_item_select_bg
                            )
                        }
                    }
                    return
                } else if (startEdit.text.toString() == "100" && (endEdit.text.toString().isEmpty() || endEdit.text.toString() == string(
                        this@CustomerFilterInputView.context,
                        R.string.unlimited
                    ))
                ) {
                    findViewWithTag<View>(
                        "100,${string(
                            this@CustomerFilterInputView.context,
                            R.string.unlimited
                        )}"
                    ).apply {
                        if (this is AppCompatTextView) {
                            setTextColor(
                                color(
                                    this@CustomerFilterInputView.context,
                                    R.color.color_FF4F25
                                )
                            )
                            background = drawable(
                                this@CustomerFilterInputView.context,
                                R.drawable.shap_customer_filter_item_select_bg
                            )
                        }
                    }
                    return
                }

                // Reached only when the current pair matches none of the three presets.
                findViewWithTag<View>("0,20").apply {
                    if (this is AppCompatTextView) {
                        setTextColor(color(this@CustomerFilterInputView.context, R.color.color_333333))
                        background = drawable(
                            this@CustomerFilterInputView.context,
                            R.drawable.shap_customer_filter_item_bg
                        )
                    }
                }
                findViewWithTag<View>("20,100").apply {
                    if (this is AppCompatTextView) {
                        setTextColor(color(this@CustomerFilterInputView.context, R.color.color_333333))
                        background = drawable(
                            this@CustomerFilterInputView.context,
                            R.drawable.shap_customer_filter_item_bg
                        )
                    }
                }
                findViewWithTag<View>(
                    "100,${string(
                        this@CustomerFilterInputView.context,
                        R.string.unlimited
                    )}"
                ).apply {
                    if (this is AppCompatTextView) {
                        setTextColor(color(this@CustomerFilterInputView.context, R.color.color_333333))
                        background = drawable(
                            this@CustomerFilterInputView.context,
                            R.drawable.shap_customer_filter_item_bg
                        )
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Grid slot counter; starting at 6 puts the first chip in row 1, column 0, because row 0
        // holds the fields. Each entry advances it by one, in the map's insertion order.
        var pos = 6
        map?.forEach { (k, v) ->
            val row = pos / 3 - 1
            val column = pos % 3
            // Row offset: row chip heights, plus one margin per row, plus the top margin. For row
            // 1 that is height + 2 * heightMargin, just below the fields.
            val top = row * height + heightMargin + row * heightMargin
            // Same pattern across the width: column 1 starts at width + 2 * widthMargin.
            val left = column * width + widthMargin + column * widthMargin ;

            AppCompatTextView(context).run {
                setPadding(dimen(context, R.dimen.dimen_6), 0, dimen(context, R.dimen.dimen_6), 0)
                // 设置文字居中
                gravity = Gravity.CENTER
                // 设置显示文字
                text = k
                // 行间距
                setLineSpacing(0f, 1.0F)
                // 设置字体大小
                setTextSize(TypedValue.COMPLEX_UNIT_PX, dimen(context, R.dimen.dimen_13).toFloat())
                // 设置字体颜色
                setTextColor(color(context, R.color.color_333333))
                // 设置背景
                background = drawable(context, R.drawable.shap_customer_filter_item_bg)
                // 设置最大行数
                maxLines = 2
                // 设置收缩后的最后省略号
                ellipsize = TextUtils.TruncateAt.END
                // The value string, expected as "start,end", is both the data a click applies and
                // the key the watchers search for.
                tag = v
                this@CustomerFilterInputView.addView(
                    this,
                    LayoutParams(width, height).apply {
                        topMargin = top
                        marginStart = left
                    })
                setOnClickListener {
                    // This local shadows the sv parameter inside the listener; an entry whose
                    // value does not split into exactly two parts gets a chip that does nothing
                    // when tapped.
                    val sv = v.split(",")
                    if (sv.size == 2) {
                        // Clearing focus first lets the focus listeners restore the hints before
                        // the text changes.
                        startEdit.clearFocus()
                        endEdit.clearFocus()
                        // Clicking the preset that already matches clears both inputs, so the chip
                        // acts as a toggle. An empty end also counts as a match for the preset
                        // whose end is the unlimited string, because that end is stored as
                        // an empty field.
                        if ((startEdit.text.toString() == sv[0] && endEdit.text.toString() == sv[1])
                            || (startEdit.text.toString() == sv[0] && endEdit.text.toString().isEmpty()
                                && sv[1] == string(this@CustomerFilterInputView.context, R.string.unlimited))
                        ) {
                            startEdit.setText("")
                            endEdit.setText("")
                        } else {
                            // Start is set before end, so the start watcher runs against the old
                            // end value and the end watcher then sees the final pair.
                            startEdit.setText(sv[0])
                            if (sv[1] == string(this@CustomerFilterInputView.context, R.string.unlimited)) {
                                // The unlimited end is stored as an empty field; the watchers and
                                // the toggle check above both treat an empty end as unlimited for
                                // this preset.
                                endEdit.setText("")
                            } else {
                                endEdit.setText(sv[1])
                            }
                        }
                    }
                }
                pos++
            }
        }
        // Applied after the chips exist and the watchers are attached, so the initial pair
        // highlights its preset. Example: with sv "20" and ev "100", setting start finds no match
        // against the still-empty end, then setting end highlights the "20,100" chip.
        startEdit.setText(sv)
        endEdit.setText(ev)
    }
}
