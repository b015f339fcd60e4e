/*
 * Shows short or long toasts on the MyApp.getInstance() application context, silently skipping
 * null or empty messages.
 */
package com.cylelor.crm.mobile.utils

import android.widget.Toast
import com.cylelor.crm.mobile.MyApp

object ToastUtil {
    fun showShort(msg: String?) {
        if (msg == null || msg.isEmpty()) return
        Toast.makeText(MyApp.getInstance(), msg, Toast.LENGTH_SHORT).show()
    }

    fun showLong(msg: String?) {
        if (msg == null || msg.isEmpty()) return
        Toast.makeText(MyApp.getInstance(), msg, Toast.LENGTH_LONG).show()
    }
}
