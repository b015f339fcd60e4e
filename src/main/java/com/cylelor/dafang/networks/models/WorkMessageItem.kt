/*
 * Holds a report entry; time formats reporttime through TimeUtil, and formats zero instead when
 * reporttime is not a valid long, such as empty.
 */
package com.cylelor.dafang.networks.models

import com.cylelor.dafang.utils.TimeUtil

class WorkMessageItem {
    var reporttime = "0"
    var report = ""
    var url = ""
    val time: String get() {
        try{
            return TimeUtil.getTime(reporttime.toLong())
        }catch (e: Exception){
            return TimeUtil.getTime(0)
        }

    }
}
