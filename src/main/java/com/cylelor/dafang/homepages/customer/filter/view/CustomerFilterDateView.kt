/*
 * Builds a date-range filter panel: a start and an end date field side by side, with a grid of
 * shortcut items below them, created in code from the keys of the map passed to setData. Tapping a
 * field opens a bottom popup with a DatePicker and commits the picked day only if the start is not
 * after the end, as checked by checkDate. Tapping a shortcut fills both fields with a computed
 * range, or clears them if they already hold it. Every text change in either field runs checkBtn,
 * which highlights the one shortcut whose range matches the fields.
 */
package com.cylelor.dafang.homepages.customer.filter.view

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

class CustomerFilterDateView : RelativeLayout {
    /**
     * Horizontal gap in pixels, used as the outer start and end margin and between grid columns.
     */
    private val widthMargin = context.dimen(R.dimen.dimen_14)
    /**
     * Vertical gap in pixels, used above the date fields and between grid rows.
     */
    private val heightMargin = context.dimen(R.dimen.dimen_12)
    /**
     * Height in pixels given to the date picker popup opened from either field.
     */
    internal val datePickerHeight = context.dimen(R.dimen.dimen_230)
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs,0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Reads the start field by its id, so it returns an empty string until setData has built the
     * field, and also if the view found is not an AppCompatTextView.
     */
    val startDate: String get() {
        val view = findViewById<View>(R.id.customer_value_start)
        return (view as? AppCompatTextView)?.text?.toString() ?: ""
    }

    val endDate: String get() {
        val view = findViewById<View>(R.id.customer_value_end)
        return (view as? AppCompatTextView)?.text?.toString() ?: ""
    }

    /**
     * Rebuilds all children from scratch; `parent` is only the view the picker popups are shown
     * against, and `startDate`/`endDate` are written into the fields last so their watchers
     * highlight a matching shortcut.
     */
    fun setData(data: LinkedHashMap<String, String>?, parent: View  ,startDate: String ,endDate: String) {
        // Clears the views from any earlier call, so calling setData again leaves a single start
        // field, a single end field and a single grid.
        removeAllViews()
        // Three columns share the width left after four gaps, two outer and two inner; with a 1080
        // px screen and a 42 px gap, (1080 - 168) / 3 gives items 304 px wide.
        val itemWidth = (context.getWidthPixels() - widthMargin * 4) / 3
        val itemHeight = context.dimen(R.dimen.dimen_32)
        val itemEditHeight = context.dimen(R.dimen.dimen_32)
        // Splits the same usable width into twenty units: each field takes nine and the dash
        // between them one. With 912 px usable, 912 / 20.0 truncates to 45, so each field is 405
        // px wide.
        val margins = ((context.getWidthPixels() - widthMargin * 4) / 20.0).toInt()
        val valueStart = AppCompatTextView(context)
        // The id lets the startDate getter find this view again with findViewById.
        valueStart.id = R.id.customer_value_start
        valueStart.gravity = Gravity.CENTER
        valueStart.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.dimen(R.dimen.dimen_13).toFloat())
        valueStart.maxLines = 1
        valueStart.background = context.drawable(R.drawable.shap_customer_filter_edit_bg)
        // An empty start field shows a dash, while the end field's hint shows yesterday's date.
        valueStart.hint = "-"
        val startLp = LayoutParams(margins * 9, itemEditHeight)
        startLp.topMargin = heightMargin
        startLp.marginStart = widthMargin
        startLp.addRule(ALIGN_PARENT_START, 1)
        addView(valueStart, startLp)
        val line = View(context)
        line.setBackgroundColor(context.color(R.color.color_E5E5E5))
        // The separator is one unit wide and one pixel tall, centred horizontally between the two
        // fields. Its top margin comes from a separate dimension, not from the field height.
        val lineLp = LayoutParams(margins,context.dimen(R.dimen.dimen_1px))
        lineLp.topMargin = context.dimen(R.dimen.dimen_29)
        lineLp.addRule(CENTER_HORIZONTAL, 1)
        addView(line,lineLp)
        val valueEnd = AppCompatTextView(context)
        valueEnd.id = R.id.customer_value_end
        valueEnd.gravity = Gravity.CENTER
        valueEnd.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.dimen(R.dimen.dimen_13).toFloat())
        valueEnd.maxLines = 1
        valueEnd.background = context.drawable(R.drawable.shap_customer_filter_edit_bg)
        // Steps back one day so that the end field's hint shows yesterday's year, month and day;
        // Calendar months are zero-based, so one is added before formatting.
        val calendar = Calendar.getInstance(Locale.CHINA)
        calendar.add(Calendar.DAY_OF_MONTH, -1)
        val yearCur: Int = calendar[Calendar.YEAR]
        val monthCur = calendar[Calendar.MONTH]
        val dayCur = calendar[Calendar.DAY_OF_MONTH]
        valueEnd.hint = context.getString(
            com.cylelor.dafang.R.string.date_format_ymd,
            yearCur, monthCur + 1, dayCur
        )
        val endLp = LayoutParams(margins * 9,itemEditHeight)
        endLp.topMargin = heightMargin
        endLp.marginEnd = widthMargin
        endLp.addRule(ALIGN_PARENT_END, 1)
        addView(valueEnd, endLp)
        // Each tap builds a fresh popup and picker, so nothing picked earlier is kept unless it
        // was committed to the field.
        valueStart.setOnClickListener {
            val datePickerWindow = CustomerFilterPopupWindow(context)
            datePickerWindow.contentView = LayoutInflater.from(context).inflate(R.layout.view_customer_date_picker,null)
            val datePicker = datePickerWindow.contentView.findViewById<DatePicker>(R.id.customer_date_picker)
            // Caps the picker at the current moment, so no future day can be chosen.
            datePicker.maxDate = Date().time
            datePickerWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
            datePickerWindow.height = datePickerHeight
            datePickerWindow.animationStyle = R.style.CustomPopupWindowTheme
            datePickerWindow.isFocusable = true
            // Shows the popup along the bottom edge of the window that holds `parent`, full width
            // and datePickerHeight tall.
            datePickerWindow.showAtLocation(parent,Gravity.BOTTOM, 0, 0)
            // Presets the picker only when the field holds exactly eight characters, read as a
            // four-digit year, two-digit month and two-digit day; the month is lowered by one for
            // DatePicker, so 03 becomes 2. A field of any other length leaves the picker at its
            // default day.
            if(valueStart.text.length == 8) {
                datePicker.init(
                    valueStart.text.subSequence(0,4).toString().toInt(),
                    valueStart.text.subSequence(4,6).toString().toInt() - 1,
                    valueStart.text.subSequence(6,8).toString().toInt(), null)
            }
            datePickerWindow.contentView.findViewById<View>(R.id.customer_date_picker_cancel).setOnClickListener{
                datePickerWindow.dismiss()
            }
            datePickerWindow.contentView.findViewById<View>(R.id.customer_date_picker_commit).setOnClickListener{
                // Formats the picked day the same way the fields are written, adding one to the
                // zero-based month, so it can be compared with the end field's text.
                val checkDate = context.getString(
                    com.cylelor.dafang.R.string.date_format_ymd,
                    datePicker.year, datePicker.month + 1, datePicker.dayOfMonth
                )
                // The picked day is the start here and the current end text is the end; checkDate
                // passes whenever the end field is empty.
                if (checkDate(checkDate, valueEnd.text.toString())) {
                    valueStart.text = context.getString(
                        com.cylelor.dafang.R.string.date_format_ymd,
                        datePicker.year, datePicker.month + 1, datePicker.dayOfMonth
                    )
                    datePickerWindow.dismiss()
                } else {
                    // On a start later than the end, only a toast is shown and the popup stays
                    // open for another pick.
                    SystemUtil.showToast(MyApp.instance.string(R.string.date_invalid))
                }
            }
        }
        // Mirrors the start field's handler, but the picked day is tested as the end against the
        // current start text.
        valueEnd.setOnClickListener {
            val datePickerWindow = CustomerFilterPopupWindow(context)
            datePickerWindow.contentView = LayoutInflater.from(context).inflate(R.layout.view_customer_date_picker,null)
            val datePicker = datePickerWindow.contentView.findViewById<DatePicker>(R.id.customer_date_picker)
            datePicker.maxDate = Date().time
            datePickerWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
            datePickerWindow.height = datePickerHeight
            datePickerWindow.animationStyle = R.style.CustomPopupWindowTheme
            datePickerWindow.isFocusable = true
            datePickerWindow.showAtLocation(parent,Gravity.BOTTOM, 0, 0)
            if(valueEnd.text.isNotEmpty() && valueEnd.text.length == 8) {
                datePicker.init(
                    valueEnd.text.subSequence(0,4).toString().toInt(),
                    valueEnd.text.subSequence(4,6).toString().toInt() - 1,
                    valueEnd.text.subSequence(6,8).toString().toInt(), null)
            }
            datePickerWindow.contentView.findViewById<View>(R.id.customer_date_picker_cancel).setOnClickListener{
                datePickerWindow.dismiss()
            }
            datePickerWindow.contentView.findViewById<View>(R.id.customer_date_picker_commit).setOnClickListener{
                val checkDate = context.getString(
                    com.cylelor.dafang.R.string.date_format_ymd,
                    datePicker.year, datePicker.month + 1, datePicker.dayOfMonth
                )
                // Argument order is reversed from the start handler: the existing start comes
                // first, so an end earlier than the start is refused.
                if (checkDate(valueStart.text.toString(), checkDate)) {
                    valueEnd.text = context.getString(
                        com.cylelor.dafang.R.string.date_format_ymd,
                        datePicker.year, datePicker.month + 1, datePicker.dayOfMonth
                    )
                    datePickerWindow.dismiss()
                } else {
                    SystemUtil.showToast(MyApp.instance.string(R.string.date_invalid))
                }
            }
        }

        // Both watchers call checkBtn after every change, whether typed, committed from a picker
        // or set by a shortcut, so the highlight always follows the two fields.
        valueStart.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                checkBtn(valueStart ,valueEnd)
            }

        })
        valueEnd.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                checkBtn(valueStart ,valueEnd)
            }

        })
        // Counting from 6 makes the first entry land at row 1, column 0 (6 / 3 - 1 = 1, 6 % 3 =
        // 0), leaving row 0 for the date fields. Entries 7 and 8 fill columns 1 and 2, and entry 9
        // starts row 2.
        var i = 6
        data?.entries?.forEach { entry ->
            val row = i / 3 - 1
            val column = i % 3
            // Each row below the first adds one item height plus one vertical gap; row 1 sits at
            // heightMargin + itemHeight + heightMargin, which is just under the date fields.
            val topMargin = heightMargin + row * itemHeight + row * heightMargin
            // Column offsets follow the same pattern, so column 2 starts at widthMargin + 2 *
            // (itemWidth + widthMargin).
            val marginStart = widthMargin + column * itemWidth + column * widthMargin
            val textView = AppCompatTextView(context)
            textView.setPadding(context.dimen(R.dimen.dimen_6), 0, context.dimen(R.dimen.dimen_6), 0)
            textView.gravity = Gravity.CENTER
            textView.text = entry.key
            textView.setLineSpacing(0F, 1F)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.dimen(R.dimen.dimen_13).toFloat())
            textView.setTextColor(context.color(R.color.color_333333))
            textView.maxLines = 2
            // The label doubles as the tag, and checkBtn looks items up by tag using the shortcut
            // strings. An item is highlighted only when its key equals one of those strings.
            textView.tag = entry.key
            textView.ellipsize = TextUtils.TruncateAt.END
            textView.background = context.drawable(R.drawable.shap_customer_filter_item_bg)
            val layoutParams = LayoutParams(itemWidth,itemHeight)
            layoutParams.topMargin = topMargin
            layoutParams.marginStart = marginStart
            addView(textView, layoutParams)
            // Each shortcut acts as a toggle: if both fields already hold its range they are
            // cleared, otherwise both are set, and the watchers then refresh the highlight.
            textView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View?) {
                    val calendar = Calendar.getInstance(Locale.CHINA)
                    // The item's label picks the range; the same label strings are used by
                    // checkBtn to find items.
                    when (textView.text) {
                        MyApp.instance.getString(R.string.customer_filter_date_1) -> {
                            // Yesterday as a one-day range: start and end are both set to the day
                            // before now.
                            calendar.add(Calendar.DAY_OF_MONTH,
                                -1)
                            val yearCur = calendar[Calendar.YEAR]
                            val monthCur = calendar[Calendar.MONTH]
                            val dayCur = calendar[Calendar.DAY_OF_MONTH]
                            val current = context.getString(R.string.date_format_ymd,
                                yearCur,monthCur + 1,dayCur)
                            // A second tap on an already applied yesterday range clears both
                            // fields instead of writing it again.
                            if (current == valueStart.text.toString() &&
                                current == valueEnd.text.toString()) {
                                valueStart.text = ""
                                valueEnd.text = ""
                            } else {
                                valueStart.text = context.getString(R.string.date_format_ymd,
                                    yearCur,monthCur + 1,dayCur)
                                valueEnd.text = context.getString(R.string.date_format_ymd,
                                    yearCur,monthCur + 1,dayCur)
                            }
                        }
                        MyApp.instance.getString(R.string.customer_filter_date_4) -> {
                            // Adding zero days leaves the calendar on now, so this shortcut's
                            // range is today to today.
                            calendar.add(Calendar.DAY_OF_MONTH,
                                0)
                            val yearCur = calendar[Calendar.YEAR]
                            val monthCur = calendar[Calendar.MONTH]
                            val dayCur = calendar[Calendar.DAY_OF_MONTH]
                            val current = context.getString(R.string.date_format_ymd,
                                yearCur,monthCur + 1,dayCur)
                            if (current == valueStart.text.toString() &&
                                context.getString(R.string.date_format_ymd,
                                    yearCur,monthCur + 1,dayCur) == valueEnd.text.toString()) {
                                valueStart.text = ""
                                valueEnd.text = ""
                            } else {
                                valueStart.text = context.getString(R.string.date_format_ymd,
                                    yearCur,monthCur + 1,dayCur)
                                valueEnd.text = context.getString(R.string.date_format_ymd,
                                    yearCur,monthCur + 1,dayCur)
                            }
                        }
                        MyApp.instance.getString(R.string.customer_filter_date_2) -> {
                            // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so stepping back
                            // (DAY_OF_WEEK + 5) % 7 days moves to Monday of the current week, with
                            // Sunday closing it. On a Wednesday (4) it steps back 2 days. The
                            // range runs from that Monday to today.
                            calendar.add(Calendar.DAY_OF_MONTH,
                                -((calendar[Calendar.DAY_OF_WEEK] + 5) % 7))
                            val yearCurFirst = calendar[Calendar.YEAR]
                            val monthCurFirst = calendar[Calendar.MONTH]
                            val dayCurFirst =calendar[Calendar.DAY_OF_MONTH]
                            // Resets to the present moment after the Monday shift so the end of
                            // this range is today.
                            calendar.time = Date(System.currentTimeMillis())
                            val yearCur = calendar[Calendar.YEAR]
                            val monthCur = calendar[Calendar.MONTH]
                            val dayCur = calendar[Calendar.DAY_OF_MONTH]
                            val current = context.getString(R.string.date_format_ymd,
                                yearCurFirst,monthCurFirst + 1,dayCurFirst)
                            if (current == valueStart.text.toString() &&
                                context.getString(R.string.date_format_ymd,
                                    yearCur,monthCur + 1,dayCur) == valueEnd.text.toString()) {
                                valueStart.text = ""
                                valueEnd.text = ""
                            } else {
                                valueStart.text = context.getString(R.string.date_format_ymd,
                                    yearCurFirst,monthCurFirst + 1,dayCurFirst)
                                valueEnd.text = context.getString(R.string.date_format_ymd,
                                    yearCur,monthCur + 1,dayCur)
                            }
                        }
                        MyApp.instance.getString(R.string.customer_filter_date_3) -> {
                            // Goes back to this week's Monday and then seven days more, reaching
                            // the previous Monday; on a Wednesday (4) that is -(9 % 7) - 7 = -9
                            // days.
                            calendar.add(Calendar.DAY_OF_MONTH,
                                -((calendar[Calendar.DAY_OF_WEEK] + 5) % 7) - 7)
                            val yearCurFirst = calendar[Calendar.YEAR]
                            val monthCurFirst = calendar[Calendar.MONTH]
                            val dayCurFirst = calendar[Calendar.DAY_OF_MONTH]
                            // Six days after the previous Monday is the previous Sunday, which
                            // closes last week's range.
                            calendar.add(Calendar.DAY_OF_MONTH,6)
                            val yearCur = calendar[Calendar.YEAR]
                            val monthCur = calendar[Calendar.MONTH]
                            val dayCur = calendar[Calendar.DAY_OF_MONTH]
                            val current = context.getString(R.string.date_format_ymd,
                                yearCurFirst,monthCurFirst + 1,dayCurFirst)
                            if (current == valueStart.text.toString() &&
                                context.getString(R.string.date_format_ymd,
                                    yearCur,monthCur + 1,dayCur) == valueEnd.text.toString()) {
                                valueStart.text = ""
                                valueEnd.text = ""
                            } else {
                                valueStart.text = context.getString(R.string.date_format_ymd,
                                    yearCurFirst,monthCurFirst + 1,dayCurFirst)
                                valueEnd.text = context.getString(R.string.date_format_ymd,
                                    yearCur,monthCur + 1,dayCur)
                            }
                        }
                        MyApp.instance.getString(R.string.customer_filter_small_amount_be_small_date_2)-> {
                            calendar.add(Calendar.MONTH,0)
                            // Moving to day 1 of the current month gives the start of a range that
                            // runs to today.
                            calendar.set(Calendar.DAY_OF_MONTH,1)
                            val yearCurFirst = calendar[Calendar.YEAR]
                            val monthCurFirst = calendar[Calendar.MONTH]
                            val dayCurFirst = calendar[Calendar.DAY_OF_MONTH]
                            calendar.time = Date(System.currentTimeMillis())
                            val yearCur = calendar[Calendar.YEAR]
                            val monthCur = calendar[Calendar.MONTH]
                            val dayCur = calendar[Calendar.DAY_OF_MONTH]
                            val current = context.getString(R.string.date_format_ymd,
                                yearCurFirst,monthCurFirst + 1,dayCurFirst)
                            if (current == valueStart.text.toString() &&
                                context.getString(R.string.date_format_ymd,
                                    yearCur,monthCur + 1,dayCur) == valueEnd.text.toString()) {
                                valueStart.text = ""
                                valueEnd.text = ""
                            } else {
                                valueStart.text = context.getString(R.string.date_format_ymd,
                                    yearCurFirst,monthCurFirst + 1,dayCurFirst)
                                valueEnd.text = context.getString(R.string.date_format_ymd,
                                    yearCur,monthCur + 1,dayCur)
                            }
                        }
                        MyApp.instance.getString(R.string.customer_filter_small_amount_be_small_date_3) -> {
                            calendar.add(Calendar.MONTH,0)
                            // Only the year is kept from here; the range starts on January 1 of
                            // that year and ends today.
                            calendar.set(Calendar.DAY_OF_MONTH,1)
                            val yearCurFirst = calendar[Calendar.YEAR]
                            calendar.time = Date(System.currentTimeMillis())
                            val yearCur = calendar[Calendar.YEAR]
                            val monthCur = calendar[Calendar.MONTH]
                            val dayCur = calendar[Calendar.DAY_OF_MONTH]
                            // Month and day are passed as literal 1s, matching the start that
                            // checkBtn compares for this shortcut.
                            val current = context.getString(R.string.date_format_ymd,
                                yearCurFirst,1,1)
                            if (current == valueStart.text.toString() &&
                                context.getString(R.string.date_format_ymd,
                                    yearCur,monthCur + 1,dayCur) == valueEnd.text.toString()) {
                                valueStart.text = ""
                                valueEnd.text = ""
                            } else {
                                valueStart.text = context.getString(R.string.date_format_ymd,
                                    yearCurFirst,1,1)
                                valueEnd.text = context.getString(R.string.date_format_ymd,
                                    yearCur,monthCur + 1,dayCur)
                            }
                        }
                        else -> {
                            // Any label not among the six shortcut strings just clears both
                            // fields.
                            valueStart.text = ""
                            valueEnd.text = ""
                        }
                    }
                }
            })
            i++
        }
        // Written after every grid item exists, so the watchers' checkBtn call can find the items
        // by tag and highlight one that matches the initial range.
        valueStart.text = startDate
        valueEnd.text = endDate
    }

    // Resets all shortcut items, then highlights the one whose range matches the selected dates.
    private fun checkBtn(valueStart: AppCompatTextView, valueEnd: AppCompatTextView) {
        // Each shortcut is first reset to normal text colour and background, and findViewWithTag
        // returns null for labels absent from the grid, which the type checks skip.
        var date1 = findViewWithTag<View>(context.string(R.string.customer_filter_date_1))
        if (date1 is AppCompatTextView) {
            date1.setTextColor(context.color(R.color.color_333333))
            date1.background = context.drawable(R.drawable.shap_customer_filter_item_bg)
        }
        var date2 = findViewWithTag<View>(context.string(R.string.customer_filter_date_2))
        if (date2 is AppCompatTextView) {
            date2.setTextColor(context.color(R.color.color_333333))
            date2.background = context.drawable(R.drawable.shap_customer_filter_item_bg)
        }
        var date3 = findViewWithTag<View>(context.string(R.string.customer_filter_date_3))
        if (date3 is AppCompatTextView) {
            date3.setTextColor(context.color(R.color.color_333333))
            date3.background = context.drawable(R.drawable.shap_customer_filter_item_bg)
        }
        var sb2 = findViewWithTag<View>(context.string(R.string.customer_filter_small_amount_be_small_date_2))
        if (sb2 is AppCompatTextView) {
            sb2.setTextColor(context.color(R.color.color_333333))
            sb2.background = context.drawable(R.drawable.shap_customer_filter_item_bg)
        }
        var sb3 = findViewWithTag<View>(context.string(R.string.customer_filter_small_amount_be_small_date_3))
        if (sb3 is AppCompatTextView) {
            sb3.setTextColor(context.color(R.color.color_333333))
            sb3.background = context.drawable(R.drawable.shap_customer_filter_item_bg)
        }
        var date4 = findViewWithTag<View>(context.string(R.string.customer_filter_date_4))
        if (date4 is AppCompatTextView) {
            date4.setTextColor(context.color(R.color.color_333333))
            date4.background = context.drawable(R.drawable.shap_customer_filter_item_bg)
        }
        // Recomputes every shortcut's range from the current moment, in the same way the click
        // handlers do, so fields written earlier match only if the day has not changed since.
        val calendar = Calendar.getInstance(Locale.CHINA)
        calendar.time = Date(System.currentTimeMillis())
        // Day of week is read once before any shift and reused for both week ranges below.
        val dayOfWeek = calendar[Calendar.DAY_OF_WEEK]
        calendar.add(Calendar.DAY_OF_MONTH,
            -1)
        val yearCurD1 = calendar[Calendar.YEAR]
        val monthCurD1 = calendar[Calendar.MONTH]
        val dayCurD1 = calendar[Calendar.DAY_OF_MONTH]
        // Back to now, which gives today's date for the single-day range and the end of this
        // week's range.
        calendar.time = Date(System.currentTimeMillis())
        val yearCurD11 = calendar[Calendar.YEAR]
        val monthCurD11 = calendar[Calendar.MONTH]
        val dayCurD11 = calendar[Calendar.DAY_OF_MONTH]

        calendar.add(Calendar.DAY_OF_MONTH,
            -((dayOfWeek + 5) % 7))
        val yearCurD2 = calendar[Calendar.YEAR]
        val monthCurD2 = calendar[Calendar.MONTH]
        val dayCurD2 =calendar[Calendar.DAY_OF_MONTH]
        // Reset to now again so the last-week shift starts from today, not from this week's
        // Monday.
        calendar.time = Date(System.currentTimeMillis())

        calendar.add(Calendar.DAY_OF_MONTH,
            -((dayOfWeek + 5) % 7) - 7)
        val yearCurD3 = calendar[Calendar.YEAR]
        val monthCurD3 = calendar[Calendar.MONTH]
        val dayCurD3 = calendar[Calendar.DAY_OF_MONTH]
        // Advances from last week's Monday to its Sunday, the end of that range.
        calendar.add(Calendar.DAY_OF_MONTH,6)
        val yearCurD31 = calendar[Calendar.YEAR]
        val monthCurD31 = calendar[Calendar.MONTH]
        val dayCurD31 = calendar[Calendar.DAY_OF_MONTH]
        // first day of the month
        calendar.time = Date(System.currentTimeMillis())
        calendar.add(Calendar.MONTH,0)
        calendar.set(Calendar.DAY_OF_MONTH,1)
        val yearCurSM21 = calendar[Calendar.YEAR]
        val monthCurSM21 = calendar[Calendar.MONTH]
        val dayCurSM21 = calendar[Calendar.DAY_OF_MONTH]
        calendar.time = Date(System.currentTimeMillis())
        val yearCurSM21At = calendar[Calendar.YEAR]
        val monthCurSM21At = calendar[Calendar.MONTH]
        val dayCurSM21At = calendar[Calendar.DAY_OF_MONTH]
        // year of the first day of the month
        calendar.add(Calendar.MONTH, 0)
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        val yearCurSM31 = calendar[Calendar.YEAR]
        calendar.time = Date(System.currentTimeMillis())
        val yearCurSM31AT = calendar[Calendar.YEAR]
        val monthCurSM31AT = calendar[Calendar.MONTH]
        val dayCurSM31AT = calendar[Calendar.DAY_OF_MONTH]

        // The chain stops at the first match, so at most one item is highlighted. On a Monday,
        // this week's range is today to today, and the today branch wins because it comes first.
        // The same happens for the month range on the first of a month and for the year range on
        // January 1.
        if(valueStart.text.toString() == valueEnd.text.toString() &&
            valueStart.text.toString() == context.getString(R.string.date_format_ymd,
                yearCurD1,monthCurD1 + 1,dayCurD1)) {
            date1 = findViewWithTag(context.string(R.string.customer_filter_date_1))
            if (date1 is AppCompatTextView) {
                date1.setTextColor(context.color(R.color.color_FF4F25))
                date1.background = context.drawable(R.drawable.shap_customer_filter_item_select_bg)
            }
        } else if (valueStart.text.toString() == valueEnd.text.toString() && valueStart.text.toString() ==
            context.getString(R.string.date_format_ymd,
                yearCurD11,monthCurD11 + 1,dayCurD11)) {
            date4 = findViewWithTag<View>(context.string(R.string.customer_filter_date_4))
            if (date4 is AppCompatTextView) {
                date4.setTextColor(context.color(R.color.color_FF4F25))
                date4.background = context.drawable(R.drawable.shap_customer_filter_item_select_bg)
            }
        } else if (valueStart.text.toString() == context.getString(R.string.date_format_ymd,
                yearCurD2,monthCurD2 + 1,dayCurD2) &&
            valueEnd.text.toString() == context.getString(R.string.date_format_ymd,
                yearCurD11,monthCurD11 + 1,dayCurD11)) {
            date2 = findViewWithTag<View>(context.string(R.string.customer_filter_date_2))
            if (date2 is AppCompatTextView) {
                date2.setTextColor(context.color(R.color.color_FF4F25))
                date2.background = context.drawable(R.drawable.shap_customer_filter_item_select_bg)
            }
        } else if (valueStart.text.toString() == context.getString(R.string.date_format_ymd,
                yearCurD3,monthCurD3 + 1,dayCurD3) &&
            valueEnd.text.toString() == context.getString(R.string.date_format_ymd,
                yearCurD31,monthCurD31 + 1,dayCurD31)) {
            date3 = findViewWithTag<View>(context.string(R.string.customer_filter_date_3))
            if (date3 is AppCompatTextView) {
                date3.setTextColor(context.color(R.color.color_FF4F25))
                date3.background = context.drawable(R.drawable.shap_customer_filter_item_select_bg)
            }
        } else if (valueStart.text.toString() == context.getString(R.string.date_format_ymd, yearCurSM21,monthCurSM21 + 1,dayCurSM21) &&
            valueEnd.text.toString() == context.getString(R.string.date_format_ymd, yearCurSM21At,monthCurSM21At + 1,dayCurSM21At)) {
            sb2 = findViewWithTag<View>(context.string(R.string.customer_filter_small_amount_be_small_date_2))
            if (sb2 is AppCompatTextView) {
                sb2.setTextColor(context.color(R.color.color_FF4F25))
                sb2.background = context.drawable(R.drawable.shap_customer_filter_item_select_bg)
            }
        } else if (valueStart.text.toString() == context.getString(R.string.date_format_ymd, yearCurSM31,1,1) &&
            valueEnd.text.toString() == context.getString(R.string.date_format_ymd, yearCurSM31AT,monthCurSM31AT + 1,dayCurSM31AT)) {
            sb3 = findViewWithTag<View>(context.string(R.string.customer_filter_small_amount_be_small_date_3))
            if (sb3 is AppCompatTextView) {
                sb3.setTextColor(context.color(R.color.color_FF4F25))
                sb3.background = context.drawable(R.drawable.shap_customer_filter_item_select_bg)
            }
        }
    }

    /**
     * Returns false only when both strings are non-empty and the start day is later than the end
     * day. Each non-empty string is read as eight characters: year in positions 0–3, month in 4–5
     * and day in 6–7.
     */
    fun checkDate(start: String, end: String): Boolean {
        if (start.isNotEmpty() && end.isNotEmpty()) {
            // Both days are set on the same Calendar, whose time of day stays at the moment of
            // creation, so the two millisecond values differ only by their dates.
            val calendar = Calendar.getInstance(Locale.CHINA)
            calendar.set(start.substring(0, 4).toInt(),
                start.substring(4, 6).toInt() - 1,
                start.substring(6, 8).toInt())
            val timeS: Long = calendar.time.time
            calendar.set(end.substring(0, 4).toInt(),
                end.substring(4, 6).toInt() - 1,
                end.substring(6, 8).toInt())
            val timeE: Long = calendar.time.time
            // Equal days pass, so a one-day range with the same start and end is accepted.
            if (timeS > timeE) {
                return false
            }
        }
        // An empty start or end skips the comparison and counts as valid, which lets a single
        // field be filled on its own.
        return true
    }
}
