/*
 * Null-tolerant string helpers for display: getString substitutes a default for null or empty
 * input, and getTrainingCount renders numeric strings, shortening large ones into 万 units.
 */
package com.cylelor.crm.mobile.utils

import java.text.DecimalFormat

object StringUtil {

    fun getString(str: String?, defaultStr: String): String {
        if (str == null || str.isEmpty())
            return defaultStr
        return str
    }

    fun getString(str: String?): String {
        return getString(str, "")
    }

    fun getTrainingCount(str: String?): String {
        var sum = str
        if (sum == null || sum.isEmpty())
            return "0"

        try {
            val newSum = sum.toDouble()
            // Values of 10000 or more are divided by 10000 and kept to two decimals, e.g. "15000"
            // → "1.50万"; smaller numbers return the original string and non-numeric text gives
            // "-".
            if (newSum >= 10000) {
                val df = DecimalFormat("#.00")
                val format = df.format(newSum / 10000)
                sum = format + "万"
            }
        } catch (e: NumberFormatException) {
            sum = "-"
        }

        return sum
    }
}
