/*
 * Sets the app icon's unread badge count on launchers from several device makers. The public
 * setBadge clamps the count and picks one private setter from Build.MANUFACTURER. That setter
 * passes the count to the launcher in one of four ways: a content-provider call, a
 * content-provider insert, a broadcast Intent, or, for Xiaomi, a posted notification that carries
 * the count. Every setter uses MyApp.instance as its context, so MyApp must be initialised before
 * any call. Only the Huawei, Xiaomi and Samsung setters catch exceptions; the others let them
 * reach the caller of setBadge.
 */
package com.cylelor.crm.mobile.biz.badge

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import androidx.core.app.NotificationCompat
import com.cylelor.crm.mobile.MyApp
import com.cylelor.crm.mobile.R
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper

object BadgeUtil {
    /**
     * One channel id serves both the Xiaomi notification builder and the channel created on API
     * 26+, so the notification is always posted to the channel this code creates.
     */
    private var CHANNEL_ID = "cylelor_dafang"
    /**
     * Android reads this as alternating off/on durations in milliseconds: wait 0, vibrate 180,
     * pause 80, vibrate 120.
     */
    private val VIBRATION_PATTERN = longArrayOf(0, 180, 80, 120)

    /**
     * Sends the package, launcher class and count in a Bundle to the launcher provider's
     * "change_badge" method; any exception, such as the provider being absent, is printed and
     * swallowed.
     */
    private fun setHUAWEIBadgeNum(num: Int) {
        try {
            val bundle = Bundle()
            bundle.putString("package", MyApp.instance.packageName) //包名
            bundle.putString("class", launcherActivity) //activity名字
            bundle.putInt("badgenumber", num)
            MyApp.instance.contentResolver.call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                "change_badge", null, bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The work runs 1000 ms later through a Handler created on the calling thread, so the caller
     * must be on a thread with a Looper. The Handler constructor throws outside the try, straight
     * to the caller.
     */
    private fun setXiaoMiBadgeNum(num: Int) {
        Handler().postDelayed(Runnable {
            try {
                val miuiNotification = NotificationCompat.Builder(
                    MyApp.instance,
                    CHANNEL_ID
                )
                    .setSmallIcon(R.mipmap.ic_launcher_round)
                    .setTicker("")
                    .setAutoCancel(true)
                    .setContentTitle("")
                    .setContentText("")
                    .build()
                // MIUI hack: set the badge count through the hidden extraNotification object
                val field = miuiNotification.javaClass.getDeclaredField("extraNotification")
                // Reflection reads the extraNotification field declared on the built
                // Notification's class. If the field or the setMessageCount method is missing, the
                // catch below swallows the error and nothing is posted.
                val extraNotification = field.get(miuiNotification)
                val method = extraNotification.javaClass.getDeclaredMethod("setMessageCount", Int::class.java)

                method.invoke(extraNotification, num)

                val notificationManager =
                    MyApp.instance.getSystemService(Context.NOTIFICATION_SERVICE)

                if (notificationManager is NotificationManager) {
                    // Notification channels exist only from API 26. Creating a channel whose id
                    // already exists does not add a second one, so calling this on every badge
                    // update is acceptable.
                    if (Build.VERSION.SDK_INT >= 26) {
                        val channel = NotificationChannel(
                            CHANNEL_ID, "cylelor", NotificationManager.IMPORTANCE_DEFAULT)
                        channel.vibrationPattern = VIBRATION_PATTERN
                        notificationManager.createNotificationChannel(channel)
                    }
                    // The fixed id 0 makes each update replace the previous badge notification
                    // rather than stack a new one.
                    notificationManager.notify(0, miuiNotification)
                    // Reports the same notify call to the Sensors Analytics push auto-tracker with
                    // the same id and notification.
                    PushAutoTrackHelper.onNotify(notificationManager, 0, miuiNotification)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, 1000)
    }

    /**
     * Broadcasts the same action and extras as the LG setter, but the class name is a literal
     * string rather than launcherActivity.
     */
    private fun setSAMSUNGBadgeNum(num: Int) {
        try {
            val intent = Intent("android.intent.action.BADGE_COUNT_UPDATE")
            intent.putExtra("badge_count", num)
            intent.putExtra("badge_count_package_name", MyApp.instance.packageName)
            intent.putExtra("badge_count_class_name", "com.cylelor.crm.mobile.SplashActivity")
            MyApp.instance.sendBroadcast(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun setBadge(badgeCount: Int) {
        // Worked examples: -3 → 0, which clears the badge; 5 → 5; 150 → 99.
        val res: Int = if (badgeCount <= 0) {
            0        //消除
        } else {
            Math.min(badgeCount, 99)
        }

        val deviceBrand: String = Build.MANUFACTURER

        // Branches are tested top to bottom against the lowercased manufacturer and the first
        // match wins. Sony needs an exact match while the others match substrings, and any other
        // brand leaves the badge unchanged.
        when {
            deviceBrand.toLowerCase().contains("huawei") -> setHUAWEIBadgeNum(res)
            deviceBrand.toLowerCase().contains("nova") -> setNOVABadgeNum(res)
            deviceBrand.toLowerCase().contains("zuk") -> setZUKBadgeNum(res)
            deviceBrand.toLowerCase() == "sony" -> setSONYBadgeNum(res)
            deviceBrand.toLowerCase().contains("samsung") -> setSAMSUNGBadgeNum(res)
            deviceBrand.toLowerCase().contains("lg") -> setLGBadgeNum(res)
            deviceBrand.toLowerCase().contains("htc") -> setHTCBadgeNum(res)
            deviceBrand.toLowerCase().contains("xiaomi") -> setXiaoMiBadgeNum(res)
        }
    }

    /**
     * Inserts a row into the notifier provider keyed by "package/launcherActivity" with the count;
     * there is no try, so failures propagate.
     */
    private fun setNOVABadgeNum(count: Int) {
        val contentValues = ContentValues()
        contentValues.put("tag", MyApp.instance.packageName + "/" + launcherActivity)
        contentValues.put("count", count)
        MyApp.instance.contentResolver.insert(Uri.parse("content://com.teslacoilsw.notifier/unread_count"), contentValues)
    }

    /**
     * Only the count is sent; the provider is given no package or class name.
     */
    private fun setZUKBadgeNum(count: Int) {
        val extra = Bundle()
        extra.putInt("app_badge_count", count)
        MyApp.instance.contentResolver.call(Uri.parse("content://com.android.badge/badge"), "setAppBadgeCount", null, extra)
    }

    /**
     * SHOW_MESSAGE is false when the count is 0, which hides the badge; the count itself is sent
     * as a string.
     */
    private fun setSONYBadgeNum(count: Int) {
        val mLauncherClassName = launcherActivity
        val showMessage = count != 0
        val badgeIntent = Intent()
        badgeIntent.action = "com.sonyericsson.home.action.UPDATE_BADGE"
        badgeIntent.putExtra(
            "com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE",
            showMessage
        )
        badgeIntent.putExtra(
            "com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME",
            mLauncherClassName
        )
        badgeIntent.putExtra(
            "com.sonyericsson.home.intent.extra.badge.MESSAGE",
            Integer.toString(count)
        )
        badgeIntent.putExtra(
            "com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME",
            MyApp.instance.packageName
        )
        MyApp.instance.sendBroadcast(badgeIntent)
    }

    private fun setLGBadgeNum(count: Int) {
        val mLauncherClassName = launcherActivity
        val mIntent = Intent("android.intent.action.BADGE_COUNT_UPDATE")
        mIntent.putExtra("badge_count", count)
        mIntent.putExtra("badge_count_package_name", MyApp.instance.packageName)
        mIntent.putExtra("badge_count_class_name", mLauncherClassName)
        MyApp.instance.sendBroadcast(mIntent)
    }

    /**
     * Sends two broadcasts: SET_NOTIFICATION with the component flattened by flattenToShortString
     * (e.g. "pkg/.SplashActivity" when the class starts with the package name), then
     * UPDATE_SHORTCUT keyed by package name.
     */
    private fun setHTCBadgeNum(count: Int) {
        val intent = Intent("com.htc.launcher.action.SET_NOTIFICATION")
        val componentName = ComponentName(
            MyApp.instance.packageName, launcherActivity
        )
        intent.putExtra("com.htc.launcher.extra.COMPONENT", componentName.flattenToShortString())
        intent.putExtra("com.htc.launcher.extra.COUNT", count)
        MyApp.instance.sendBroadcast(intent)
        val intentUpdate = Intent("com.htc.launcher.action.UPDATE_SHORTCUT")
        intentUpdate.putExtra("packagename", MyApp.instance.packageName)
        intentUpdate.putExtra("count", count)
        MyApp.instance.sendBroadcast(intentUpdate)
    }

    /**
     * Launcher activity class name shared by the Huawei, Nova, Sony, LG and HTC setters.
     */
    private var launcherActivity = "com.cylelor.crm.mobile.SplashActivity"
}
