/*
 * Turns epoch-millisecond and text timestamps into display strings relative to the current local
 * day, and debounces repeated taps. getTime and getTimeChat share the same start-of-today
 * arithmetic. getTrainingFormatTime parses through getTimestamp before reformatting. Two mutable
 * fields hold the last tap times, so the results of isFastClick and canExit depend on earlier
 * calls.
 */
package com.cylelor.dafang.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TimeUtil {

    var firstClickTime: Long = 0
    var clickTime = 0L

    /**
     * 快速连续点击[click]毫秒内判定为快速点击
     */
    fun isFastClick(click: Long? = 1000): Boolean {
        // A null limit falls back to 1000 ms.
        val lastClick = click ?: 1000L
        val secondClickTime = System.currentTimeMillis()
        val fast = secondClickTime - firstClickTime < lastClick
        // Updated on every call, fast or not, so a steady run of taps each under the limit keeps
        // reporting fast.
        firstClickTime = secondClickTime
        return fast
    }

    fun getTime(time: Long?): String {
        return time?.let {
            val format = SimpleDateFormat("MM/dd", Locale.CHINA)
            var result: String
            val targetCalender = System.currentTimeMillis()
            val zone = TimeZone.getDefault()
            val currentMS = targetCalender + zone.rawOffset
            // start of the current local day
            val offset = targetCalender - currentMS % (24 * 60 * 60 * 1000)
            val yesterdayS = offset - 24 * 60 * 60 * 1000
            val hourS = targetCalender - 60 * 60 * 1000
            // Checked in order: before yesterday gives MM/dd, yesterday gives the yesterday label,
            // over an hour ago today gives whole hours (150 minutes gives 2), otherwise minutes,
            // with 0 shown as the just-now text.
            result = if (time < yesterdayS) {
                format.format(Date(time))
            } else if (time in yesterdayS until offset) {
                "昨天"
            } else if (time < hourS) {
                "${(targetCalender - time) / (60 * 60 * 1000)}小时以前"
            } else {
                val minuteTime = (targetCalender - time) / (60 * 1000)
                if (minuteTime <= 0) {
                    "刚刚"
                } else {
                    "${minuteTime}分钟以前"
                }
            }
            result
        } ?: ""
    }

    fun getTimeChat(time: Long?): String {
        return time?.let {
            val fmt = SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA)
            val fmtTime = SimpleDateFormat("HH:mm", Locale.CHINA)
            var result = ""
            val targetCalender = System.currentTimeMillis()
            val zone = TimeZone.getDefault()
            val currentMS = targetCalender + zone.rawOffset
            // start of the current local day
            val offset = targetCalender - currentMS % (24 * 60 * 60 * 1000)
            val yesterdayS = offset - 24 * 60 * 60 * 1000
            // Same day boundaries as getTime, but yesterday and today keep the HH:mm clock time,
            // while older times show the full date.
            if (time < yesterdayS) {
                result = fmt.format(Date(time))
            } else if (time in yesterdayS until offset) {
                result = "昨天 " + fmtTime.format(Date(time))
            } else {
                result = fmtTime.format(Date(time))
            }
            result
        } ?: ""
    }

    fun getToday(): String {
        val targetCalender = System.currentTimeMillis()
        return SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(Date(targetCalender))
    }

    /**
     * Expects epoch milliseconds as digits; empty input returns false, and non-digit text makes
     * toLong throw NumberFormatException.
     */
    fun isToday(inputTime: String): Boolean {
        if (inputTime.isEmpty()) {
            return false
        }
        val parseLong = inputTime.toLong()
        val currentCalendar = Calendar.getInstance()
        currentCalendar.time = Date(parseLong)
        val todayTime = System.currentTimeMillis()
        val todayCalendar = Calendar.getInstance()
        todayCalendar.time = Date(todayTime)
        return todayCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)
                && todayCalendar.get(Calendar.DAY_OF_YEAR) - currentCalendar.get(Calendar.DAY_OF_YEAR) == 0
    }

    fun canExit(): Boolean {
        val currentTime = System.currentTimeMillis()
        // clickTime only moves when returning false, so the first press opens a 3000 ms window and
        // a second press inside it returns true.
        return if (currentTime - clickTime > 3000) {
            clickTime = currentTime
            false
        } else {
            true
        }
    }

    fun getTrainingFormatTime(string: String?): String {
        if (string.isNullOrEmpty()) return ""
        // Unparseable input yields an empty string.
        val time = getTimestamp(string) ?: return ""
        return SimpleDateFormat("MM/dd HH:mm", Locale.CHINA).format(time)
    }

    fun getTimestamp(time: String?): Long? {
        var re_time: Long? = null
        // Expects yyyy-MM-dd HH:mm:ss in the default time zone; a parse failure is printed and
        // null is returned.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

        try {
            re_time = sdf.parse(time).time
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return re_time
    }
}
