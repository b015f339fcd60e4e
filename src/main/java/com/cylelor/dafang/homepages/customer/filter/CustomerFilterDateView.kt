/*
 * Builds a date-range filter row: two tappable date fields with a divider between them, plus
 * optional quick-range buttons laid out three per row below them. Tapping a date field opens a
 * drop-down DatePicker popup. A pick is applied only if checkDate still finds start on or before
 * end. Text watchers on both fields recompute which quick-range button, if any, matches the
 * current range and highlight only that one. The buttons either fill both fields or clear them.
 * getStartDate and getEndDate read the fields back by view id after setData has built them.
 */
package com.cylelor.dafang.homepages.customer.filter

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.PopupWindowCompat
import com.cylelor.dafang.MyApp
import com.cylelor.dafang.R
import com.cylelor.dafang.extensions.color
import com.cylelor.dafang.extensions.dimen
import com.cylelor.dafang.extensions.drawable
import com.cylelor.dafang.extensions.getWidthPixels
import com.cylelor.dafang.extensions.string
import com.cylelor.dafang.utils.SystemUtil
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 筛选组件时间选择view
 */
class CustomerFilterDateView : RelativeLayout {
    /**
     * Horizontal gap used at both outer edges and between quick-range columns; four of these plus
     * three item widths span the screen width.
     */
    private val widthMargin = dimen(context, R.dimen.dimen_14)
    /**
     * Vertical gap above the date fields and between quick-range rows.
     */
    private val heightMargin = dimen(context, R.dimen.dimen_12)
    /**
     * Fixed height given to the date picker popup; its width is MATCH_PARENT.
     */
    private val datePickerHeight = dimen(context, R.dimen.dimen_230)

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Rebuilds every child from scratch, so calling it again replaces earlier views and listeners
     * rather than adding to them. data maps each button label to its tag; tags "0", "1" and "2"
     * select yesterday, this week up to today, and last Monday to Sunday. Any other tag only
     * clears the range. parent is the anchor under which the picker pops up. startDate and endDate
     * are applied last, after the watchers and buttons exist, so the initial highlight is
     * computed. Dates are parsed by position as four year digits, two month digits and two day
     * digits.
     */
    @SuppressLint("InflateParams")
    fun setData(data: LinkedHashMap<String, String>?, parent: View, startDate: String, endDate: String) {
        removeAllViews()

        // Width of one quick-range button: screen width minus four gaps, split into three columns.
        val width = (getWidthPixels(context) - widthMargin * 4) / 3
        val height = dimen(context, R.dimen.dimen_32)
        // Same dimension as height; this one sizes the two date fields, the other sizes the
        // quick-range buttons.
        val height1 = dimen(context, R.dimen.dimen_32)
        // Twentieth of the usable width. Each date field takes nine of these and the divider one,
        // so fields, divider and the two outer margins leave a slack of one unit.
        val space = ((getWidthPixels(context) - widthMargin * 4) / 20.0).toInt()

        // Its id is how getStartDate finds it again; the "-" hint shows while no start is set.
        val startDateView = AppCompatTextView(context).apply {
            this.id = R.id.customer_value_start
            this.gravity = Gravity.CENTER
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimen(context, R.dimen.dimen_13).toFloat())
            this.maxLines = 1
            this.background = drawable(context, R.drawable.shap_customer_filter_edit_bg)
            this.hint = "-"
        }
        startDateView.layoutParams = LayoutParams(space * 9, height1).apply {
            topMargin = heightMargin
            marginStart = widthMargin
            addRule(ALIGN_PARENT_START, 1)
        }
        addView(startDateView)

        // Thin horizontal rule centred between the two fields.
        val split = View(context).apply {
            this.setBackgroundColor(color(context, R.color.color_E5E5E5))
        }
        split.layoutParams = LayoutParams(space, dimen(context, R.dimen.dimen_1px)).apply {
            topMargin = dimen(context, R.dimen.dimen_29)
            addRule(CENTER_HORIZONTAL, 1)
        }
        addView(split)

        // When empty, it shows yesterday's date as a hint, e.g. run on 2 March the hint is the
        // formatted 1 March.
        val endDateView = AppCompatTextView(context).apply {
            this.id = R.id.customer_value_end
            this.gravity = Gravity.CENTER
            this.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimen(context, R.dimen.dimen_13).toFloat())
            this.maxLines = 1
            this.background = drawable(context, R.drawable.shap_customer_filter_edit_bg)
            val calendar = Calendar.getInstance(Locale.CHINA)
            calendar.add(Calendar.DAY_OF_MONTH, -1)
            this.hint = context.getString(R.string.date_format_ymd, calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1, calendar[Calendar.DAY_OF_MONTH])
        }
        endDateView.layoutParams = LayoutParams(space * 9, height1).apply {
            topMargin = heightMargin
            marginEnd = widthMargin
            addRule(ALIGN_PARENT_END, 1)
        }
        addView(endDateView)

        // Each tap builds a fresh popup and picker, so no picker state carries over between taps.
        startDateView.setOnClickListener {
            val dateWindow = CustomerFilterPopupWindow(context)
            dateWindow.contentView = LayoutInflater.from(context).inflate(R.layout.view_customer_date_picker, null)
            val datePicker = dateWindow.contentView.findViewById<DatePicker>(R.id.customer_date_picker)
            // Capping at the current time keeps days after today from being picked.
            datePicker.maxDate = Date().time
            dateWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
            dateWindow.height = datePickerHeight
            dateWindow.animationStyle = R.style.CustomPopupWindowTheme
            dateWindow.isFocusable = true
            // Shown below the anchor passed to setData, not below this view.
            PopupWindowCompat.showAsDropDown(dateWindow, parent, 0, 0, Gravity.BOTTOM)
            // Only an eight-character value is parsed back into the picker. An empty field leaves
            // the picker on its default date. The month is decremented because DatePicker months
            // start at 0.
            if (startDateView.text.length == 8) {
                val year = startDateView.text.subSequence(0, 4)
                val month = startDateView.text.subSequence(4, 6)
                val day = startDateView.text.subSequence(6, 8)
                datePicker.init(year.toString().toInt(), month.toString().toInt() - 1, day.toString().toInt(), null)
            }
            dateWindow.contentView.findViewById<View>(R.id.customer_date_picker_cancel).setOnClickListener {
                dateWindow.dismiss()
            }
            dateWindow.contentView.findViewById<View>(R.id.customer_date_picker_commit).setOnClickListener {
                // The picked day is validated against the current end text. An empty end passes,
                // since checkDate accepts any empty side. On failure the popup stays open and a
                // toast is shown.
                if (checkDate(context.getString(R.string.date_format_ymd, datePicker.year, datePicker.month + 1, datePicker.dayOfMonth), endDateView.text.toString())) {
                    startDateView.text = context.getString(R.string.date_format_ymd, datePicker.year, datePicker.month + 1, datePicker.dayOfMonth)
                    dateWindow.dismiss()
                } else {
                    SystemUtil.showToast(string(MyApp.instance, R.string.date_invalid))
                }
            }
        }

        // Mirror of the start-field handler, except that the picked day becomes the end of the
        // range.
        endDateView.setOnClickListener {
            val dateWindow = CustomerFilterPopupWindow(context)
            dateWindow.contentView = LayoutInflater.from(context).inflate(R.layout.view_customer_date_picker, null)
            val datePicker = dateWindow.contentView.findViewById<DatePicker>(R.id.customer_date_picker)
            datePicker.maxDate = Date().time
            dateWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
            dateWindow.height = datePickerHeight
            dateWindow.animationStyle = R.style.CustomPopupWindowTheme
            dateWindow.isFocusable = true
            PopupWindowCompat.showAsDropDown(dateWindow, parent, 0, 0, Gravity.BOTTOM)
            if (endDateView.text.isNotEmpty() && endDateView.text.length == 8) {
                val year = endDateView.text.subSequence(0, 4)
                val month = endDateView.text.subSequence(4, 6)
                val day = endDateView.text.subSequence(6, 8)
                datePicker.init(year.toString().toInt(), month.toString().toInt() - 1, day.toString().toInt(), null)
            }
            dateWindow.contentView.findViewById<View>(R.id.customer_date_picker_cancel).setOnClickListener {
                dateWindow.dismiss()
            }
            dateWindow.contentView.findViewById<View>(R.id.customer_date_picker_commit).setOnClickListener {
                // Here the existing start is the lower bound, so an end before it is rejected with
                // the same toast.
                if (checkDate(startDateView.text.toString(), context.getString(R.string.date_format_ymd, datePicker.year, datePicker.month + 1, datePicker.dayOfMonth))) {
                    endDateView.text = context.getString(R.string.date_format_ymd, datePicker.year, datePicker.month + 1, datePicker.dayOfMonth)
                    dateWindow.dismiss()
                } else {
                    SystemUtil.showToast(string(MyApp.instance, R.string.date_invalid))
                }
            }
        }

        // Fires on every start change, including programmatic ones from setData and the
        // quick-range buttons. Those buttons set start and then end, so this watcher sees a
        // half-updated pair; the end watcher's pass runs afterwards and leaves the final
        // highlight.
        startDateView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // First returns all three known buttons to the unselected look. findViewWithTag
                // gives null when data had no such tag, and the type check then skips it.
                this@CustomerFilterDateView.findViewWithTag<View>("0").let {
                    if (it is AppCompatTextView) {
                        it.setTextColor(color(context, R.color.color_333333))
                        it.background = drawable(context, R.drawable.shap_customer_filter_item_bg)
                    }
                }
                this@CustomerFilterDateView.findViewWithTag<View>("1").let {
                    if (it is AppCompatTextView) {
                        it.setTextColor(color(context, R.color.color_333333))
                        it.background = drawable(context, R.drawable.shap_customer_filter_item_bg)
                    }
                }
                this@CustomerFilterDateView.findViewWithTag<View>("2").let {
                    if (it is AppCompatTextView) {
                        it.setTextColor(color(context, R.color.color_333333))
                        it.background = drawable(context, R.drawable.shap_customer_filter_item_bg)
                    }
                }
                // 今天是星期几（星期天是1，星期一是2，星期六是7）
                val calendar = Calendar.getInstance(Locale.CHINA)
                calendar.time = Date(System.currentTimeMillis())
                val weekDay = calendar[Calendar.DAY_OF_WEEK]
                // 昨天日期
                calendar.add(Calendar.DAY_OF_MONTH, -1)
                val yesterdayYear = calendar[Calendar.YEAR]
                val yesterdayMonth = calendar[Calendar.MONTH]
                val yesterdayDay = calendar[Calendar.DAY_OF_MONTH]
                // 今天日期
                calendar.time = Date(System.currentTimeMillis())
                val todayYear = calendar[Calendar.YEAR]
                val todayMonth = calendar[Calendar.MONTH]
                val todayDay = calendar[Calendar.DAY_OF_MONTH]
                // 本周一
                calendar.add(Calendar.DAY_OF_MONTH, -((weekDay + 5) % 7))
                val mondayYear = calendar[Calendar.YEAR]
                val mondayMonth = calendar[Calendar.MONTH]
                val mondayDay = calendar[Calendar.DAY_OF_MONTH]

                // Reset to today before stepping back, because the calendar was moved to Monday
                // above.
                calendar.time = Date(System.currentTimeMillis())
                // 上周一
                calendar.add(Calendar.DAY_OF_MONTH, -((weekDay + 5) % 7) - 7)
                val lastMondayYear = calendar[Calendar.YEAR]
                val lastMondayMonth = calendar[Calendar.MONTH]
                val lastMondayDay = calendar[Calendar.DAY_OF_MONTH]
                // 上周日
                calendar.add(Calendar.DAY_OF_MONTH, 6)
                val lastSundayYear = calendar[Calendar.YEAR]
                val lastSundayMonth = calendar[Calendar.MONTH]
                val lastSundayDay = calendar[Calendar.DAY_OF_MONTH]
                // At most one button is highlighted, the first match in this order. The yesterday
                // case needs both fields equal to yesterday.
                when {
                    startDateView.text.toString() == endDateView.text.toString() && startDateView.text.toString() == context.getString(R.string.date_format_ymd, yesterdayYear, yesterdayMonth + 1, yesterdayDay) -> {
                        this@CustomerFilterDateView.findViewWithTag<View>("0").let {
                            if (it is AppCompatTextView) {
                                it.setTextColor(color(context, R.color.color_FF4F25))
                                it.background = drawable(context, R.drawable.shap_customer_filter_item_select_bg)
                            }
                        }
                    }
                    // This-week case: start is this Monday and end is today. On a Monday both are
                    // today.
                    startDateView.text.toString() == context.getString(R.string.date_format_ymd, mondayYear, mondayMonth + 1, mondayDay) && endDateView.text.toString() == context.getString(R.string.date_format_ymd, todayYear, todayMonth + 1, todayDay) -> {
                        this@CustomerFilterDateView.findViewWithTag<View>("1").let {
                            if (it is AppCompatTextView) {
                                it.setTextColor(color(context, R.color.color_FF4F25))
                                it.background = drawable(context, R.drawable.shap_customer_filter_item_select_bg)
                            }
                        }
                    }
                    // Last-week case: start must be last Monday and end last Sunday exactly. Any
                    // other range leaves every button unselected.
                    startDateView.text.toString() == context.getString(R.string.date_format_ymd, lastMondayYear, lastMondayMonth + 1, lastMondayDay) && endDateView.text.toString() == context.getString(R.string.date_format_ymd, lastSundayYear, lastSundayMonth + 1, lastSundayDay) -> {
                        this@CustomerFilterDateView.findViewWithTag<View>("2").let {
                            if (it is AppCompatTextView) {
                                it.setTextColor(color(context, R.color.color_FF4F25))
                                it.background = drawable(context, R.drawable.shap_customer_filter_item_select_bg)
                            }
                        }
                    }
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
        // Same matching as the start watcher, run when the end changes. Its date arithmetic starts
        // from the instance's own current time.
        endDateView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                this@CustomerFilterDateView.findViewWithTag<View>("0").let {
                    if (it is AppCompatTextView) {
                        it.setTextColor(color(context, R.color.color_333333))
                        it.background = drawable(context, R.drawable.shap_customer_filter_item_bg)
                    }
                }
                this@CustomerFilterDateView.findViewWithTag<View>("1").let {
                    if (it is AppCompatTextView) {
                        it.setTextColor(color(context, R.color.color_333333))
                        it.background = drawable(context, R.drawable.shap_customer_filter_item_bg)
                    }
                }
                this@CustomerFilterDateView.findViewWithTag<View>("2").let {
                    if (it is AppCompatTextView) {
                        it.setTextColor(color(context, R.color.color_333333))
                        it.background = drawable(context, R.drawable.shap_customer_filter_item_bg)
                    }
                }
                // 今天是星期几（星期天是1，星期一是2，星期六是7）
                val calendar = Calendar.getInstance(Locale.CHINA)
                // getInstance already holds the current time, so weekDay reads today without an
                // explicit reset.
                val weekDay = calendar[Calendar.DAY_OF_WEEK]
                // 昨天日期
                calendar.add(Calendar.DAY_OF_MONTH, -1)
                val yesterdayYear = calendar[Calendar.YEAR]
                val yesterdayMonth = calendar[Calendar.MONTH]
                val yesterdayDay = calendar[Calendar.DAY_OF_MONTH]
                // 今天日期
                calendar.time = Date(System.currentTimeMillis())
                val todayYear = calendar[Calendar.YEAR]
                val todayMonth = calendar[Calendar.MONTH]
                val todayDay = calendar[Calendar.DAY_OF_MONTH]
                // 本周一
                calendar.add(Calendar.DAY_OF_MONTH, -((weekDay + 5) % 7))
                val mondayYear = calendar[Calendar.YEAR]
                val mondayMonth = calendar[Calendar.MONTH]
                val mondayDay = calendar[Calendar.DAY_OF_MONTH]
                // 上周一
                calendar.time = Date(System.currentTimeMillis())
                calendar.add(Calendar.DAY_OF_MONTH, -((weekDay + 5) % 7) - 7)
                val lastMondayYear = calendar[Calendar.YEAR]
                val lastMondayMonth = calendar[Calendar.MONTH]
                val lastMondayDay = calendar[Calendar.DAY_OF_MONTH]
                // 上周日
                calendar.add(Calendar.DAY_OF_MONTH, 6)
                val lastSundayYear = calendar[Calendar.YEAR]
                val lastSundayMonth = calendar[Calendar.MONTH]
                val lastSundayDay = calendar[Calendar.DAY_OF_MONTH]
                when {
                    startDateView.text.toString() == endDateView.text.toString() && startDateView.text.toString() == context.getString(R.string.date_format_ymd, yesterdayYear, yesterdayMonth + 1, yesterdayDay) -> {
                        this@CustomerFilterDateView.findViewWithTag<View>("0").let {
                            if (it is AppCompatTextView) {
                                it.setTextColor(color(context, R.color.color_FF4F25))
                                it.background = drawable(context, R.drawable.shap_customer_filter_item_select_bg)
                            }
                        }
                    }
                    startDateView.text.toString() == context.getString(R.string.date_format_ymd, mondayYear, mondayMonth + 1, mondayDay) && endDateView.text.toString() == context.getString(R.string.date_format_ymd, todayYear, todayMonth + 1, todayDay) -> {
                        this@CustomerFilterDateView.findViewWithTag<View>("1").let {
                            if (it is AppCompatTextView) {
                                it.setTextColor(color(context, R.color.color_FF4F25))
                                it.background = drawable(context, R.drawable.shap_customer_filter_item_select_bg)
                            }
                        }
                    }
                    startDateView.text.toString() == context.getString(R.string.date_format_ymd, lastMondayYear, lastMondayMonth + 1, lastMondayDay) && endDateView.text.toString() == context.getString(R.string.date_format_ymd, lastSundayYear, lastSundayMonth + 1, lastSundayDay) -> {
                        this@CustomerFilterDateView.findViewWithTag<View>("2").let {
                            if (it is AppCompatTextView) {
                                it.setTextColor(color(context, R.color.color_FF4F25))
                                it.background = drawable(context, R.drawable.shap_customer_filter_item_select_bg)
                            }
                        }
                    }
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
        // With null data no buttons are created, and the watchers' tag lookups simply find
        // nothing.
        data?.let {
            // 快捷选项从第三行开始，每行三个
            var index = 6
            // The map's insertion order sets the button order: left to right, then top to bottom.
            data.entries.forEach { section ->
                val top = (index / 3 - 1) * height + heightMargin + (index / 3 - 1) * heightMargin
                // Column is index % 3. Index 6 starts at widthMargin, index 7 at width + 2 *
                // widthMargin, and index 8 at 2 * width + 3 * widthMargin.
                val start = (index % 3) * width + widthMargin + (index % 3) * widthMargin

                val item = AppCompatTextView(context).apply {
                    this.setPadding(dimen(context, R.dimen.dimen_6), 0, dimen(context, R.dimen.dimen_6), 0)
                    this.gravity = Gravity.CENTER
                    this.text = section.key
                    this.setLineSpacing(0f, 1.0f)
                    this.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimen(context, R.dimen.dimen_13).toFloat())
                    this.setTextColor(color(context, R.color.color_333333))
                    this.maxLines = 2
                    // The map value becomes the tag that both the click handler and the watchers
                    // match on. If two entries share a tag, findViewWithTag returns only the first
                    // such view.
                    this.tag = section.value
                    this.ellipsize = TextUtils.TruncateAt.END
                    this.background = drawable(context, R.drawable.shap_customer_filter_item_bg)
                    this.layoutParams = LayoutParams(width, height).apply {
                        topMargin = top
                        marginStart = start
                    }
                }
                // Each preset works as a toggle. If the fields already hold exactly this preset's
                // range both are cleared; otherwise both are overwritten. The watchers then update
                // the highlight.
                item.setOnClickListener {
                    val calendar = Calendar.getInstance(Locale.CHINA)
                    when {
                        // Yesterday preset: start and end are both set to yesterday's date.
                        item.tag == "0" -> {
                            calendar.add(Calendar.DAY_OF_MONTH, -1)
                            when {
                                context.getString(R.string.date_format_ymd, calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1, calendar[Calendar.DAY_OF_MONTH]) == startDateView.text.toString() && context.getString(R.string.date_format_ymd, calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1, calendar[Calendar.DAY_OF_MONTH]) == endDateView.text.toString() -> {
                                    startDateView.text = ""
                                    endDateView.text = ""
                                }
                                else -> {
                                    startDateView.text = context.getString(R.string.date_format_ymd, calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1, calendar[Calendar.DAY_OF_MONTH])
                                    endDateView.text = context.getString(R.string.date_format_ymd, calendar[Calendar.YEAR], calendar[Calendar.MONTH] + 1, calendar[Calendar.DAY_OF_MONTH])
                                }
                            }
                        }
                        // This-week preset: from Monday of the current week through today.
                        item.tag == "1" -> {
                            // 今天是星期几（星期天是1，星期一是2，星期六是7）
                            val weekDay = calendar[Calendar.DAY_OF_WEEK]
                            // 本周一
                            calendar.add(Calendar.DAY_OF_MONTH, -((weekDay + 5) % 7))
                            val mondayYear = calendar[Calendar.YEAR]
                            val mondayMonth = calendar[Calendar.MONTH]
                            val mondayDay = calendar[Calendar.DAY_OF_MONTH]
                            // 今天
                            calendar.time = Date(System.currentTimeMillis())
                            val todayYear = calendar[Calendar.YEAR]
                            val todayMonth = calendar[Calendar.MONTH]
                            val todayDay = calendar[Calendar.DAY_OF_MONTH]

                            when {
                                context.getString(R.string.date_format_ymd, mondayYear, mondayMonth + 1, mondayDay) == startDateView.text.toString() && context.getString(R.string.date_format_ymd, todayYear, todayMonth + 1, todayDay) == endDateView.text.toString() -> {
                                    startDateView.text = ""
                                    endDateView.text = ""
                                }
                                else -> {
                                    startDateView.text = context.getString(R.string.date_format_ymd, mondayYear, mondayMonth + 1, mondayDay)
                                    endDateView.text = context.getString(R.string.date_format_ymd, todayYear, todayMonth + 1, todayDay)
                                }
                            }

                        }
                        // Last-week preset: Monday through Sunday of the previous week. For
                        // example, on a Sunday (weekDay 1) it steps back 13 days, then forward 6
                        // to land 7 days ago.
                        item.tag == "2" -> {
                            // 今天是星期几（星期天是1，星期一是2，星期六是7）
                            val weekDay = calendar[Calendar.DAY_OF_WEEK]
                            calendar.add(Calendar.DAY_OF_MONTH, -((weekDay + 5) % 7) - 7)
                            val lastMondayYear = calendar[Calendar.YEAR]
                            val lastMondayMonth = calendar[Calendar.MONTH]
                            val lastMondayDay = calendar[Calendar.DAY_OF_MONTH]
                            calendar.add(Calendar.DAY_OF_MONTH, 6)
                            val lastSundayYear = calendar[Calendar.YEAR]
                            val lastSundayMonth = calendar[Calendar.MONTH]
                            val lastSundayDay = calendar[Calendar.DAY_OF_MONTH]
                            when {
                                context.getString(R.string.date_format_ymd, lastMondayYear, lastMondayMonth + 1, lastMondayDay) == startDateView.text.toString() && context.getString(R.string.date_format_ymd, lastSundayYear, lastSundayMonth + 1, lastSundayDay) == endDateView.text.toString() -> {
                                    startDateView.text = ""
                                    endDateView.text = ""
                                }
                                else -> {
                                    startDateView.text = context.getString(R.string.date_format_ymd, lastMondayYear, lastMondayMonth + 1, lastMondayDay)
                                    endDateView.text = context.getString(R.string.date_format_ymd, lastSundayYear, lastSundayMonth + 1, lastSundayDay)
                                }
                            }
                        }
                        else -> {
                            // Tags other than "0", "1" and "2" only clear the range.
                            startDateView.text = ""
                            endDateView.text = ""
                        }
                    }
                }
                addView(item)
                index += 1
            }
        }
        // Setting these last fires both watchers once the preset buttons exist, so a matching
        // preset starts highlighted.
        startDateView.text = startDate
        endDateView.text = endDate
    }

    /**
     * Returns an empty string when no start field exists yet, for example before setData;
     * otherwise it returns the shown text, which may be empty.
     */
    fun getStartDate(): String {
        return findViewById<View>(R.id.customer_value_start).let {
            if (it is AppCompatTextView) {
                it.text.toString()
            } else {
                ""
            }
        }
    }

    /**
     * Returns an empty string when no end field exists yet; otherwise it returns the shown text
     * as-is.
     */
    fun getEndDate(): String {
        return findViewById<View>(R.id.customer_value_end).let {
            if (it is AppCompatTextView) {
                it.text.toString()
            } else {
                ""
            }
        }
    }

    /**
     * True when either side is empty, and true when both are the same day. Otherwise each string
     * is parsed by position as yyyyMMdd and the two instants are compared. A string shorter than
     * eight characters makes substring throw, and non-digits make toInt throw.
     */
    fun checkDate(start: String, end: String): Boolean {
        if (start.isNotEmpty() && end.isNotEmpty()) {
            val calendar = Calendar.getInstance(Locale.CHINA)
            // Calendar 的月份从 0 开始
            calendar.set(start.substring(0, 4).toInt(), start.substring(4, 6).toInt() - 1, start.substring(6, 8).toInt())
            // set(year, month, day) leaves the hour, minute and millisecond fields at the current
            // time. Both dates share that time of day, so the comparison depends only on the day.
            val starTime = calendar.time.time
            calendar.set(end.substring(0, 4).toInt(), end.substring(4, 6).toInt() - 1, end.substring(6, 8).toInt())
            val endTime = calendar.time.time
            return starTime <= endTime
        }
        return true
    }
}
