/*
 * Builds a numeric range picker with two number fields for a start and an end value, a short
 * divider between them, and a grid of preset range tiles below them. setData rebuilds every child
 * on each call. Tapping a tile writes its range into the fields. Text watchers on both fields then
 * call checkBtn, which recolours the tile that matches the entered range. startValue and endValue
 * read the fields back by id, so they give empty strings until setData has run.
 */
package com.cylelor.dafang.homepages.customer.filter.view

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

class CustomerFilterInputView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    /**
     * Horizontal gap used at both edges and between the three grid columns, so four of them are
     * taken from the screen width.
     */
    private val widthMargin: Int = context.dimen(R.dimen.dimen_14)
    private val heightMargin: Int = context.dimen(R.dimen.dimen_12)

    fun setData(
        map: LinkedHashMap<String, String>?,
        sv: String = "",
        ev: String = ""
    ) {
        // Clears the fields and tiles from any earlier call so the two field ids stay unique and
        // findViewById in startValue and endValue finds the new fields.
        removeAllViews()
        val start = AppCompatEditText(context).apply {
            id = R.id.customer_value_start
        }
        val end = AppCompatEditText(context).apply {
            id = R.id.customer_value_end
        }


        // Column width is the screen width minus two edge gaps and two column gaps, split three
        // ways; for example (1080 - 4 * 42) / 3 = 304.
        val widthSpace =
            (context.getWidthPixels() - widthMargin * 4) / 3
        val heightSpace = context.dimen(R.dimen.dimen_32)
        val spaceHeight = context.dimen(R.dimen.dimen_32)
        // One twentieth of the usable width: each field takes nine units and the divider one,
        // leaving one unit of space on each side of the divider; with 912 usable pixels, widthSub
        // is 45 and each field is 405 wide.
        val widthSub = ((context.getWidthPixels() - widthMargin * 4) / 20.0).toInt()
        // Preset ranges fill a three-column grid starting below the input row
        var pos = 6

        start.apply {
            gravity = Gravity.CENTER
            inputType = InputType.TYPE_CLASS_NUMBER
            hint = context.string(R.string.zero)
            // The zero hint is hidden while the field has focus and restored when focus leaves, so
            // it shows only on an idle field.
            onFocusChangeListener =
                OnFocusChangeListener { v, hasFocus ->
                    if (hasFocus) {
                        if (v is AppCompatEditText) {
                            v.hint = ""
                        }
                    } else {
                        if (v is AppCompatEditText) {
                            v.hint = context.string(R.string.zero)
                        }
                    }
                }
            setHintTextColor(context.color(R.color.color_CCCCCC))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, context.dimen(R.dimen.dimen_13).toFloat())
            maxLines = 1
            setSingleLine()
            background = context.drawable(R.drawable.shap_customer_filter_edit_bg)
            // NEXT on the start field moves the keyboard on to the end field, which uses DONE
            // instead.
            imeOptions = EditorInfo.IME_ACTION_NEXT
            setPaddingRelative(0, 0, 0, 0)
        }
        addView(
            start,
            LayoutParams(widthSub * 9, spaceHeight).apply {
                topMargin = heightMargin
                marginStart =
                    widthMargin
                addRule(ALIGN_PARENT_START, 1)
            })
        // The divider is a one-pixel line centred horizontally in the gap between the two fields.
        addView(View(context).apply {
            setBackgroundColor(context.color(R.color.color_E5E5E5))
        }, LayoutParams(widthSub, context.dimen(R.dimen.dimen_1px)).apply {
            topMargin = context.dimen(R.dimen.dimen_29)
            addRule(CENTER_HORIZONTAL, 1)
        })
        end.apply {
            gravity = Gravity.CENTER
            inputType = InputType.TYPE_CLASS_NUMBER
            hint = context.string(R.string.unlimited)
            onFocusChangeListener =
                OnFocusChangeListener { v, hasFocus ->
                    if (hasFocus) {
                        if (v is AppCompatEditText) {
                            v.hint = ""
                        }
                    } else {
                        if (v is AppCompatEditText) {
                            v.hint = context.string(R.string.unlimited)
                        }
                    }
                }
            setHintTextColor(context.color(R.color.color_CCCCCC))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, context.dimen(R.dimen.dimen_13).toFloat())
            maxLines = 1
            setSingleLine()
            background = context.drawable(R.drawable.shap_customer_filter_edit_bg)
            imeOptions = EditorInfo.IME_ACTION_DONE
            setPaddingRelative(0, 0, 0, 0)
        }
        addView(
            end,
            LayoutParams(widthSub * 9, spaceHeight).apply {
                topMargin = heightMargin
                marginEnd =
                    widthMargin
                addRule(ALIGN_PARENT_END, 1)
            })
        // Both watchers run checkBtn after every edit, including the setText calls made by tiles
        // and by the end of setData, so the tile highlighting follows the field contents.
        start.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                checkBtn(map, start, end)
            }
        })
        end.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                checkBtn(map, start, end)
            }
        })

        // With pos starting at 6, lPos is 6 / 3 - 1 = 1, so the first tile lands in row 1 (row 0
        // holds the inputs). pos 7 gives row 1, column 1, and pos 9 gives row 2, column 0.
        map?.entries?.forEach { entry ->
            val lPos = pos / 3 - 1
            val wPos = pos % 3
            val h = lPos * heightSpace + heightMargin + lPos * heightMargin
            val w = wPos * widthSpace + widthMargin + wPos * widthMargin

            addView(AppCompatTextView(context).apply {
                setPadding(context.dimen(R.dimen.dimen_6), 0, context.dimen(R.dimen.dimen_6), 0)
                gravity = Gravity.CENTER
                text = entry.key
                setLineSpacing(0F, 1.0F)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, context.dimen(R.dimen.dimen_13).toFloat())
                setTextColor(context.color(R.color.color_333333))
                background = context.drawable(R.drawable.shap_customer_filter_item_bg)
                maxLines = 2
                ellipsize = TextUtils.TruncateAt.END
                // The range string is the tag so checkBtn can find this tile with findViewWithTag;
                // if two entries share a value, only one of their tiles is found.
                tag = entry.value
                setOnClickListener {
                    // Values are split on commas; a click does nothing unless there are exactly
                    // two parts.
                    val values = entry.value.split(",")
                    if (values.size == 2) {
                        // Clearing focus first lets each emptied field show its hint again.
                        start.clearFocus()
                        end.clearFocus()
                        // Clicking a tile whose range is already entered, or whose start matches
                        // while the end is empty and the tile's end is unlimited, clears both
                        // fields. A second click therefore deselects the tile.
                        if ((start.text.toString()== values[0] && end.text.toString() == values[1])||(start.text.toString()== values[0]&& end.text.toString().isEmpty() && values[1] == context.string(R.string.unlimited))) {
                            start.setText("")
                            end.setText("")
                        } else {
                            start.setText(values[0])
                            // An unlimited end is stored as an empty field, so the end field shows
                            // its unlimited hint instead.
                            end.setText(if (values[1] == context.string(R.string.unlimited)) "" else values[1])
                        }
                    }
                }
            }, LayoutParams(widthSpace, heightSpace).apply {
                topMargin = h
                marginStart = w
            })
            pos += 1
        }

        // The initial values are applied last, after the watchers and tiles exist, so the matching
        // tile is highlighted straight away.
        start.setText(sv)
        end.setText(ev)
    }

    /**
     * Looks the field up by id on each read and falls back to an empty string when no such field
     * exists yet.
     */
    val startValue: String get() {
        return (findViewById<View>(R.id.customer_value_start) as? AppCompatEditText)?.let { it.text.toString() }
            ?: ""
    }

    val endValue: String get() {
        return (findViewById<View>(R.id.customer_value_end) as? AppCompatEditText)?.let { it.text.toString() }
            ?: ""
    }


    /**
     * Walks the entries in map order and recolours each tile as selected or not. The walk stops at
     * the first entry that has no comma or has no tile, so tiles after that entry keep their
     * current colours.
     */
    private fun checkBtn(
        map: LinkedHashMap<String, String>?,
        start: AppCompatEditText,
        end: AppCompatEditText
    ) {

        map?.entries?.forEach {
            val values = it.value.split(",")
            if (values.size <= 1) {
                // return leaves checkBtn entirely rather than skipping just this entry.
                return
            } else {
                val s = values[0]
                val e = values[1]
                val v = findViewWithTag<AppCompatTextView>(it.value)
                if (v != null) {
                    // A tile counts as selected when the start matches and the end either matches,
                    // or is empty or the unlimited label for a tile whose end is unlimited.
                    if ((start.text.toString() == s && end.text.toString() == e)|| (start.text.toString() == s && (end.text.toString() == context.string(R.string.unlimited)||end.text.toString().isEmpty()) && e == context.string(R.string.unlimited))) {
                        v.setTextColor(context.color(R.color.color_FF4F25))
                        v.background = context.drawable(R.drawable.shap_customer_filter_item_select_bg)
                    } else {
                        v.setTextColor(context.color(R.color.color_333333))
                        v.background = context.drawable(R.drawable.shap_customer_filter_item_bg)
                    }
                } else {
                    return
                }
            }
        }
    }


}
