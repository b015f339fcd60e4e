/*
 * Sets the number on the app's launcher icon by checking Build.MANUFACTURER and picking a matching
 * vendor method. The methods use a content provider call or insert, broadcast intents, or a
 * delayed notification whose count is set by reflection. setBadge is the only public entry, and it
 * clamps the count before dispatching. Every method uses MyApp.instance as its context and the
 * package name, and most also use launcherActivity, to name the app. Manufacturers that match no
 * branch get no badge.
 */
package com.cylelor.dafang.biz.badge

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
import com.cylelor.dafang.MyApp
import com.cylelor.dafang.R

object BadgeUtil {

    /**
     * Used both for the notification builder and for the channel created on API 26+, so a change
     * made before setBadge affects both.
     */
    var CHANNEL_ID = "cylelor_dafang"

    /**
     * Standard vibration timing in milliseconds: wait 0, vibrate 180, pause 80, vibrate 120.
     */
    val VIBRATION_PATTERN = longArrayOf(0, 180, 80, 120)

    /**
     * 各个定制化桌面通过指定的包名和activity名来获取是否有未读消息
     */
    private var launcherActivity: String = "com.cylelor.dafang.SplashActivity"

    /**
     * 华为
     */
    private fun setHUAWEIBadgeNum(count: Int) {
        // Any failure of the provider call is caught and printed, so a device without this
        // provider does not crash.
        try {
            val bundle = Bundle()

            bundle.putString("package", MyApp.instance.packageName)
            bundle.putString("class", launcherActivity)
            bundle.putInt("badgenumber", count)
            MyApp.instance.contentResolver.call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 小米
     */
    private fun setXiaoMiBadgeNum(count: Int) {
        // Handler() binds to the calling thread's Looper, so setBadge must run on a thread that
        // has one; the notification is posted 1000 ms later.
        Handler().postDelayed({
            try {
                val builder = NotificationCompat.Builder(MyApp.instance, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher_round)
                    .setTicker("")
                    .setAutoCancel(true)
                    .setContentTitle("")
                    .setContentText("")

                val notification = builder.build()
                // Reads a field that the stock Notification class does not declare; if it is
                // absent, the exception is caught below and nothing is posted.
                val field = notification.javaClass.getDeclaredField("extraNotification")
                val extraNotification = field.get(notification)
                val method = extraNotification.javaClass.getDeclaredMethod("setMessageCount", Int::class.java)
                method.invoke(extraNotification, count)

                val systemService = MyApp.instance.getSystemService(Context.NOTIFICATION_SERVICE)
                if (systemService is NotificationManager) {
                    // This runs on every call; creating a channel whose id already exists is
                    // allowed on Android.
                    if (Build.VERSION.SDK_INT >= 26) {
                        val importance = NotificationManager.IMPORTANCE_DEFAULT
                        val mChannel = NotificationChannel(CHANNEL_ID, "cylelor", importance)
                        // Configure the notification channel.
                        mChannel.vibrationPattern = VIBRATION_PATTERN
                        systemService.createNotificationChannel(mChannel)
                    }

                    // A fixed id of 0 makes each call replace the earlier notification instead of
                    // adding another.
                    systemService.notify(0, notification)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, 1000)
    }

    /**
     * 三星
     */
    private fun setSAMSUNGBadgeNum(count: Int) {
        try {
            val intent = Intent("android.intent.action.BADGE_COUNT_UPDATE")
            intent.putExtra("badge_count", count)
            intent.putExtra("badge_count_package_name", MyApp.instance.packageName)
            intent.putExtra("badge_count_class_name", "com.cylelor.dafang.SplashActivity")
            MyApp.instance.sendBroadcast(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 设置角标，数量限制在 0..99
     */
    fun setBadge(input: Int) {
        // Clamping examples: -5 gives 0, 42 stays 42, 150 gives 99.
        val m = if (input <= 0) 0 else kotlin.math.min(input, 99)
        val manufacturer: String = Build.MANUFACTURER
        // The first match wins, so branch order matters when a manufacturer string contains more
        // than one substring; the sony branch needs an exact match instead.
        when {
            manufacturer.toLowerCase().contains("huawei") -> setHUAWEIBadgeNum(m)
            manufacturer.toLowerCase().contains("nova") -> setNOVABadgeNum(m)
            manufacturer.toLowerCase().contains("zuk") -> setZUKBadgeNum(m)
            manufacturer.toLowerCase() == "sony" -> setSONYBadgeNum(m)
            manufacturer.toLowerCase().contains("samsung") -> setSAMSUNGBadgeNum(m)
            manufacturer.toLowerCase().contains("lg") -> setLGBadgeNum(m)
            manufacturer.toLowerCase().contains("htc") -> setHTCBadgeNum(m)
            manufacturer.toLowerCase().contains("xiaomi") -> setXiaoMiBadgeNum(m)
        }
    }

    /**
     * nova
     */
    private fun setNOVABadgeNum(count: Int) {
        // Unlike the try-wrapped methods, this insert and the ZUK call below pass any exception on
        // to the caller of setBadge.
        val contentValues = ContentValues()
        contentValues.put("tag", MyApp.instance.packageName + "/" + launcherActivity)
        contentValues.put("count", count)
        MyApp.instance.contentResolver.insert(Uri.parse("content://com.teslacoilsw.notifier/unread_count"), contentValues)
    }

    /**
     * ZUK
     */
    private fun setZUKBadgeNum(count: Int) {
        val bundle = Bundle()
        bundle.putInt("app_badge_count", count)
        MyApp.instance.contentResolver.call(Uri.parse("content://com.android.badge/badge"), "setAppBadgeCount", null, bundle)
    }

    /**
     * 索尼
     */
    private fun setSONYBadgeNum(count: Int) {
        val activityName = launcherActivity// 启动页activity名
        // A count of 0 sends SHOW_MESSAGE = false to hide the badge, and the number itself is sent
        // as a string.
        val showBadge: Boolean = count != 0
        val intent = Intent()
        intent.action = "com.sonyericsson.home.action.UPDATE_BADGE"
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", showBadge)// 是否显示
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", activityName)//启动页
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", count.toString())// 数字
        intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", MyApp.instance.packageName)// 包名
        MyApp.instance.sendBroadcast(intent)
    }

    /**
     * lg
     */
    private fun setLGBadgeNum(count: Int) {
        val activityName = launcherActivity// 启动页activity名
        // Same action and extras as the SAMSUNG method, but the class name comes from
        // launcherActivity.
        val intent = Intent("android.intent.action.BADGE_COUNT_UPDATE")
        intent.putExtra("badge_count", count)//数字
        intent.putExtra("badge_count_package_name", MyApp.instance.packageName)//包名
        intent.putExtra("badge_count_class_name", activityName)//启动页
        MyApp.instance.sendBroadcast(intent)
    }

    /**
     * htc
     */
    private fun setHTCBadgeNum(count: Int) {
        val intent = Intent("com.htc.launcher.action.SET_NOTIFICATION")
        val componentName = ComponentName(MyApp.instance.packageName, launcherActivity)
        // flattenToShortString gives "package/class", shortening the class to ".Name" when it
        // starts with the package name.
        intent.putExtra("com.htc.launcher.extra.COMPONENT", componentName.flattenToShortString())// 包名 + Activity的名字
        intent.putExtra("com.htc.launcher.extra.COUNT", count)// 需要显示的数字
        MyApp.instance.sendBroadcast(intent)

        // A second broadcast sends the same count keyed by package name alone.
        val intentShortcut = Intent("com.htc.launcher.action.UPDATE_SHORTCUT")
        intentShortcut.putExtra("packagename", MyApp.instance.packageName)
        intentShortcut.putExtra("count", count)// 需要显示的数字
        MyApp.instance.sendBroadcast(intentShortcut)
    }


}
