/*
 * Gives null-safe string fallbacks and shortens counts of ten thousand or more into 万 units.
 */
package com.cylelor.dafang.utils

import java.text.DecimalFormat

object StringUtil {

    /**
     * Only null or "" take the default, so "  " is returned as it is.
     */
    fun getString(str: String?, defaultStr: String): String {
        return str.let {
            if (it.isNullOrEmpty()) defaultStr else it
        }
    }

    fun getString(str: String?): String {
        return getString(str, "")
    }

    /**
     * Examples: "12345" gives "1.23万", "500" is returned unchanged, null gives "0", and "abc"
     * gives "-".
     */
    fun getTrainingCount(currentCount: String?): String {
        var count = currentCount
        if (currentCount.isNullOrEmpty()) {
            return "0"
        }
        try {
            val data = currentCount!!.toDouble()
            if (data >= 10000) {
                return DecimalFormat("#.00").format(data / 10000) + "万"
            }
        } catch (e: NumberFormatException) {
            count = "-"
        }
        return count!!
    }

}
