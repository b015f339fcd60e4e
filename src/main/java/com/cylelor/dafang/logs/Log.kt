/*
 * Wraps android.util.Log behind a single level threshold. Each public method tags its message with
 * a fixed priority, and printing forwards it only when that priority is at or below the current
 * level. The level starts at ERROR and can be changed through logLevel. Null messages are dropped
 * silently.
 */
package com.cylelor.dafang.logs

object Log {
    private const val ERROR: Int = 1
    private const val WARNINGS: Int = 2
    private const val INFO: Int = 3
    private const val DEBUG: Int = 5
    /**
     * Starts at ERROR, so by default only error() output passes; e.g. logLevel(3) lets errors,
     * warnings and info through but not debug (5).
     */
    private var level: Int = ERROR

    /**
     * A throwable whose message is null logs nothing, since printing skips null messages.
     */
    fun error(tag: String, err: Throwable?) {
        if (err != null) {
            printing(tag, ERROR, err.message, err)
        }
    }

    fun warinings(tag: String, msg: String?) {
        printing(tag, WARNINGS, msg)
    }

    fun info(tag: String, msg: String?) {
        printing(tag, INFO, msg)
    }

    fun debug(tag: String, msg: String?) {
        printing(tag, DEBUG, msg)
    }

    private fun printing(tag: String, lv: Int, msg: String?, err: Throwable? = null) {
        if (lv <= level) {
            when (lv) {
                INFO -> msg?.let {
                    android.util.Log.i(tag, it)
                }
                DEBUG -> msg?.let {
                    android.util.Log.d(tag, it)
                }
                ERROR -> msg?.let {
                    android.util.Log.e(tag, it, err)
                }
                WARNINGS -> msg?.let {
                    android.util.Log.w(tag, it, err)
                }
                else -> msg?.let {
                    android.util.Log.v(tag, it)
                }
            }
        }
    }

    fun logLevel(lv: Int) {
        level = lv
    }
}
