/*
 * Shows short or long toasts using the application instance as context, and silently skips null or
 * empty messages.
 */
package com.cylelor.dafang.utils

import android.widget.Toast
import com.cylelor.dafang.MyApp

object ToastUtil {
    fun showShort(msg: String?) {
        if (msg.isNullOrEmpty()) return
        Toast.makeText(MyApp.instance, msg, Toast.LENGTH_SHORT).show()
    }

    fun showLong(msg: String?) {
        if (msg.isNullOrEmpty()) return
        Toast.makeText(MyApp.instance, msg, Toast.LENGTH_LONG).show()
    }
}
