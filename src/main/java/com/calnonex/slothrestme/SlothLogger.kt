/*
 * Writes debug lines under one fixed tag, each prefixed with the caller's tag, and can print a
 * request as a curl command.
 */
package com.calnonex.slothrestme

import android.util.Log

/**
 * 调试日志
 */
object SlothLogger {

    private const val TAG = "SlothRestMe"

    fun log(tag: String, msg: Any?) {
        Log.d(TAG, "$tag: $msg")
    }

    // 以 curl 命令的形式打印请求，便于复现
    fun printcUrl(request: SlothRequest) {
        val headers = request.headers().entries.joinToString("") { " -H '${it.key}: ${it.value}'" }
        Log.d(TAG, "curl -X ${request.method()}$headers '${request.url()}'")
    }
}
