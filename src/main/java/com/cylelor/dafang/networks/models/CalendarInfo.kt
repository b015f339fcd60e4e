/*
 * Holds one calendar entry's text fields; every field is a read-only empty string.
 */
package com.cylelor.dafang.networks.models

class CalendarInfo {
    val title = ""
    val content = ""
    val timeStamp = ""
    val timerId = ""
    val action = ""
}
