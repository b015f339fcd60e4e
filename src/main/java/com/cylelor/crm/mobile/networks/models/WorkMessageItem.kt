package com.cylelor.crm.mobile.networks.models

import com.cylelor.crm.mobile.utils.TimeUtil

class WorkMessageItem {
    var report = ""
    /**
     * Starts as "0", so getTime() parses it without an exception.
     */
    var reporttime = "0"
    var url = ""

    // Falls back to time 0 when reporttime is not a number
    fun getTime(): String {
        // Any exception, including one from TimeUtil, also falls back to 0.
        try {
            return  TimeUtil.getTime(reporttime.toLong())
        } catch (ignored: Exception) {
        }

        return TimeUtil.getTime(0L)
    }
}
