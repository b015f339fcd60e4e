/*
 * Time helpers for the UI: relative and chat-style timestamp labels computed against the current
 * clock, date parsing, and two click gates that keep their last accepted time in this object's
 * mutable fields. getTime and getTimeChat share one local-midnight calculation based on the raw
 * time-zone offset. isFastClick uses only firstClickTime and canExit uses only clickTime, so the
 * two gates never affect each other.
 */
package com.cylelor.crm.mobile.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TimeUtil {
    var clickTime: Long = 0
    var firstClickTime = 0L


    /**
     * Returns true while within intervalTimes (default 1000 ms) of the last accepted click, and a
     * rejected click does not extend the window. For example, with a click accepted at 0, calls at
     * 400 and 900 return true, while a call at 1000 returns false and restarts the window.
     */
    fun isFastClick(time: Long? = null): Boolean {
        val intervalTimes = time ?: 1000L
        var flag = true
        val currentClickTime = System.currentTimeMillis()
        if (currentClickTime - firstClickTime < intervalTimes) {
            flag = true
        } else {
            firstClickTime = currentClickTime
            flag = false
        }

        return flag
    }

    fun getTime(time: Long?): String {
        if (time == null) return ""

        //格式化时间
        val sdf = SimpleDateFormat("MM/dd", Locale.CHINA)
        //当前毫秒数
        val currentTimeMillis = System.currentTimeMillis()
        //获取时区，本地时间
        val timeZone = TimeZone.getDefault()
        //时区偏差值
        val rawOffset = timeZone.rawOffset
        //加上时区偏差，取今天零点
        val lastHourTime = currentTimeMillis - (currentTimeMillis + rawOffset) % (24 * 60 * 60 * 1000)
        // The cutoffs are checked in order. Anything before yesterday's midnight shows "MM/dd",
        // yesterday shows "昨天", and earlier today shows whole hours, e.g. 150 minutes ago →
        // "2小时以前". Otherwise minutes are shown, with under one minute or a future time shown as
        // "刚刚".
        return when {
            time < lastHourTime - 24 * 60 * 60 * 1000 -> {
                //前天及更早，则显示 月/日
                sdf.format(Date(time))
            }
            time < lastHourTime -> //昨天，则显示 昨天
                "昨天"
            time < currentTimeMillis - 60 * 60 * 1000 -> //超过1小时，今天，则显示 X小时以前
                ((currentTimeMillis - time) / (60 * 60 * 1000)).toString() + "小时以前"
            else -> {
                val minute = (currentTimeMillis - time) / 60000
                if (minute <= 0) "刚刚" else "$minute" + "分钟以前"
            }
        }
    }


    fun getTimeChat(time: Long?): String {
        if (time == null) return ""

        //格式化时间
        val sdf = SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA)
        //格式化时间
        val sdfS = SimpleDateFormat("HH:mm", Locale.CHINA)
        //当前毫秒数
        val currentTimeMillis = System.currentTimeMillis()
        //获取时区，本地时间
        val timeZone = TimeZone.getDefault()
        //时区偏差值
        val rawOffset = timeZone.rawOffset
        //加上时区偏差，取今天零点
        val lastHourTime = currentTimeMillis - (currentTimeMillis + rawOffset) % (24 * 60 * 60 * 1000)
        // Uses the same midnight cutoffs as getTime: today shows only HH:mm, yesterday is prefixed
        // with "昨天", and older times show the full date.
        return when {
            time < lastHourTime - 24 * 60 * 60 * 1000 -> { //前天及更早，则显示完整日期
                sdf.format(Date(time))
            }
            time < lastHourTime -> //昨天，则显示 昨天 时:分
                "昨天 " + sdfS.format(Date(time))
            else -> sdfS.format(Date(time))
        }
    }

    fun getToday(): String {
        //当前毫秒数
        val currentTimeMillis = System.currentTimeMillis()
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
        return sdf.format(Date(currentTimeMillis))
    }

    /**
     * inputTime is a millisecond timestamp written as a decimal string. It is today when the year
     * and day-of-year match those of now in the default calendar.
     */
    fun isToday(inputTime: String): Boolean {
        if (inputTime.isEmpty()) return false
        val inputTimeS = inputTime.toLong()
        val calendar = Calendar.getInstance()
        calendar.time = Date(inputTimeS)
        val currentTimeMillis = System.currentTimeMillis()
        val newCalendar = Calendar.getInstance()
        newCalendar.time = Date(currentTimeMillis)
        return newCalendar[Calendar.YEAR] == calendar[Calendar.YEAR] && newCalendar[Calendar.DAY_OF_YEAR] - calendar[Calendar.DAY_OF_YEAR] == 0
    }

    fun canExit(): Boolean {
        val time = System.currentTimeMillis()
        // The first back press records its time and returns false. A second press within 3000 ms
        // returns true, and a later press restarts the window.
        return if (time - clickTime > 3000) {
            clickTime = time
            false
        } else {
            true
        }
    }


    /**
     * 获得训练营time
     */
    fun getTrainingFormatTime(string: String?): String {
        // The input must match getTimestamp's "yyyy-MM-dd HH:mm:ss" pattern; the output drops the
        // year and seconds, and unparseable text returns "".
        if (string == null || string.isEmpty())
            return ""
        val timestamp = getTimestamp(string) ?: return ""
        val sdf = SimpleDateFormat("MM/dd HH:mm", Locale.CHINA)
        return sdf.format(timestamp)
    }

    fun getTimestamp(time: String?): Long? {
        var date: Date? = null
        try {
            // If parsing fails, the stack trace is printed and null is returned; the pattern uses
            // the default locale and time zone.
            date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return date?.time
    }
}
