package com.cylelor.dafang.push

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * The service GeTui's push connection runs in (PushManager.initialize names it); it has no code
 * of its own. Messages arrive at MyGeTuiIntentService.
 */
class MyGeTuiPushService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
