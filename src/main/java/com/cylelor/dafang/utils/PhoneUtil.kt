/*
 * Puts reminders into the device calendar through the calendar content provider. addCalendarEvent
 * finds or creates a calendar, inserts a ten-minute event with an alert reminder, and saves the
 * provider's event id in MyPreference under the caller's eventID key. deleteCalendarEvent reads
 * that saved value back, splits it on commas and deletes each event row, and upgradeCalendar runs
 * delete and then add. makeCall routes to a call URL through RouterUtil and sends an analytics
 * event built from the current activity's Batch.
 */
package com.cylelor.dafang.utils

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.provider.CalendarContract
import android.text.TextUtils
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.models.Batch
import com.cylelor.dafang.persistent.MyPreference
import com.cylelor.dafang.utils.analysis.AnalyzeUtils
import java.util.ArrayList
import java.util.Calendar
import java.util.TimeZone

object PhoneUtil {

    private const val CALENDER_URL = "content://com.android.calendar/calendars"

    private const val CALENDER_EVENT_URL = "content://com.android.calendar/events"

    private const val CALENDER_REMINDER_URL = "content://com.android.calendar/reminders"

    private const val CALENDARS_NAME = "boohee"

    private const val CALENDARS_ACCOUNT_NAME = "calendar@account.example"

    private const val CALENDARS_ACCOUNT_TYPE = "com.android.boohee"

    private const val CALENDARS_DISPLAY_NAME = "BOOHEE账户"

    private val EVENT_URI = CalendarContract.Events.CONTENT_URI

    /**
     * @param reminderTime   活动时间的时间戳
     * @param previousDate   预先提醒时间(如需要提前多日提醒此处值就为多少日)
     */
    fun addCalendarEvent(eventID: String, context: Context, title: String, description: String, reminderTime: Long, previousDate: Int) {
        // A negative id means no calendar existed and creating one failed, so nothing is written.
        val calendarID = checkAndAddCalendarAccount(context)
        if (calendarID < 0) {
            return
        }
        // The start equals reminderTime and the end is 600000 ms later, so a reminderTime of
        // 1,000,000 gives an end of 1,600,000.
        val instance = Calendar.getInstance()
        instance.timeInMillis = reminderTime
        val start = instance.time.time
        instance.timeInMillis = start + 10 * 60 * 1000 //设置终止时间，开始时间加10分钟
        val end = instance.time.time

        //创建事件
        val event = ContentValues()
        event.put("title", title)
        event.put("description", description)
        event.put("calendar_id", calendarID)
        event.put(CalendarContract.Events.DTSTART, start)//开始时间
        event.put(CalendarContract.Events.DTEND, end)//结束时间
        event.put("hasAlarm", 1)//设置有闹钟提醒
        // The event zone is fixed here, while the calendar made by addCalendarAccount takes the
        // device's default zone.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, "Asia/Shanghai")//这个是时区，必须有

        //添加事件
        val newEvent = context.contentResolver.insert(Uri.parse(CALENDER_EVENT_URL), event)
        if (null != newEvent) {
            //添加闹钟提醒
            val newEventId = ContentUris.parseId(newEvent)
            // previousDate is in days and becomes minutes before the start: 1 gives 1440, and 0
            // alerts at the start time.
            val minutes = previousDate * 24 * 60

            val values = ContentValues()
            values.put(CalendarContract.Reminders.EVENT_ID, newEventId)
            values.put(CalendarContract.Reminders.MINUTES, minutes)
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
            val newReminder = context.contentResolver.insert(Uri.parse(CALENDER_REMINDER_URL), values)
            if (null != newReminder) {
                // The value saved is the event id taken from newEvent, not the reminder id. It is
                // saved only after both inserts succeed, so deleteCalendarEvent finds nothing for
                // this key if the reminder insert returned null.
                MyPreference.save(eventID, ContentUris.parseId(newEvent).toString())
            }
        }
    }

    fun upgradeCalendar(
            context: Context, eventID: String, title: String, description: String, reminderTime: Long,
            previousDate: Int
    ) {
        // Deleting first removes the event saved under this key before a new one is added in its
        // place.
        deleteCalendarEvent(context, eventID)
        addCalendarEvent(eventID, context, title, description, reminderTime, previousDate)
    }

    /**
     * Returns 0 when nothing is saved or after deletes were issued, and -1 when the saved text
     * yields no numeric ids. The count each delete returns is not checked.
     */
    fun deleteCalendarEvent(context: Context, eventID: String): Int {
        val spliteSystemIdList = MyPreference.get(eventID)
        // An empty saved value means no event was recorded for this key.
        if (spliteSystemIdList.isEmpty()) {
            return 0
        }
        val systemIdList = getSpliteSystemIdList(spliteSystemIdList)
        if (systemIdList == null || systemIdList.isEmpty()) {
            return -1
        }
        systemIdList.forEach {
            // Each id is appended to the Events content URI, which addresses exactly one event
            // row.
            val uri = ContentUris.withAppendedId(EVENT_URI, it)
            context.contentResolver.delete(uri, null, null)
        }
        return 0
    }

    /*
     * 检查是否有日历账户，有则返回此日历账户Id，没有则创建后返回Id
     */

    private fun checkAndAddCalendarAccount(context: Context): Int {
        val oldId = checkCalendarAccount(context)
        return if (oldId >= 0) {
            oldId
        } else {
            val addId = addCalendarAccount(context)
            if (addId >= 0) {
                checkCalendarAccount(context)
            } else {
                -1
            }
        }
    }

    private fun checkCalendarAccount(context: Context): Int {
        val uri = Uri.parse(CALENDER_URL)
        // The query has no selection, so it reads every calendar on the device, and the first
        // row's _ID is used whatever account owns it. use closes the cursor, and a null cursor or
        // zero rows give -1.
        val cursor = context.contentResolver.query(uri, null, null, null, null)
        return cursor?.use {
            if (it.count > 0) {
                it.moveToFirst()
                it.getInt(it.getColumnIndex(CalendarContract.Calendars._ID))
            } else {
                -1
            }
        } ?: -1
    }

    /**
     * The Calendars table accepts inserts only from sync adapters, so the URI carries
     * CALLER_IS_SYNCADAPTER with the account name and type. The method returns the new row id, or
     * -1 when insert returns null.
     */
    private fun addCalendarAccount(context: Context): Long {
        val timeZone = TimeZone.getDefault()
        val value = ContentValues()
        value.put(CalendarContract.Calendars.NAME, CALENDARS_NAME)
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE)
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDARS_DISPLAY_NAME)
        value.put(CalendarContract.Calendars.VISIBLE, 1)
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE)
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER)
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1)
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.id)
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDARS_ACCOUNT_NAME)
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0)

        var calendarUri = Uri.parse(CALENDER_URL)
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDARS_ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CALENDARS_ACCOUNT_TYPE)
                .build()

        val result = context.contentResolver.insert(calendarUri, value)
        return if (result == null) -1 else ContentUris.parseId(result)
    }

    /**
     * Pieces that are not numbers are logged and skipped, so "12,abc,34" gives [12, 34] and "abc"
     * gives an empty list, which makes deleteCalendarEvent return -1.
     */
    private fun getSpliteSystemIdList(systemIdList: String?): List<Long>? {
        if (TextUtils.isEmpty(systemIdList)) {
            return null
        }
        val systems = systemIdList!!.split(",")
        if (systems.isEmpty()) {
            return null
        }
        val systemIds = ArrayList<Long>()
        systems.forEach {
            try {
                systemIds.add(it.toLong())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return systemIds
    }

    fun makeCall(context: Context?, id: String) {
        // No context is passed here, so RouterUtil.go attaches no parentBatch to this navigation.
        RouterUtil.go(RestConstants.call(id))
        // The analytics event is sent only when the context is a BaseActivity that has a batch.
        // Its eventId is set on the object that Batch.copy returns.
        if (context != null && context is BaseActivity) {
            context.getBatch()?.let {
                Batch.copy(it)?.let { newBatch ->
                    newBatch.eventId = "Customer041"
                    AnalyzeUtils.instance.onEvent(newBatch)
                }
            }
        }
    }
}
