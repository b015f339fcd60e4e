package com.cylelor.dafang.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent

object PermissionUtil {
    /**
     * The auto-start settings screen of OPPO's ColorOS, where the user lets the app start itself
     * (LoginActivity asks for it on OPPO devices). Starting it throws where it does not exist.
     */
    fun getAutostartSettingIntent(context: Context): Intent {
        val intent = Intent()
        intent.component = ComponentName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity")
        intent.putExtra("packageName", context.packageName)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        return intent
    }
}
