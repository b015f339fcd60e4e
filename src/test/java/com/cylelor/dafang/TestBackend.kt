package com.cylelor.dafang

import android.os.Looper
import backend.BackendServer
import com.calnonex.slothrestme.SlothString
import com.cylelor.dafang.extensions.toMD5
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.responses.RespLogin
import com.cylelor.dafang.persistent.SavedUser
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The backend stand-in for tests: started with fresh data on a free port, reached through the JVM's proxy setting. */
object TestBackend {
    fun start() {
        BackendServer.stop()
        val port = BackendServer.start(0)
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", port.toString())
        // ARouter keeps the sandbox's first Application for navigation without a context.
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, RuntimeEnvironment.getApplication())
    }

    fun stop() {
        BackendServer.stop()
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
    }

    /** Logs in as LoginActivity does and keeps the user. */
    fun login(account: String = "zhangwei", password: String = "123456") {
        var done = false
        SlothString.request(RestConstants.LOGIN)
            .jsonObject(mapOf("account" to account, "password" to password.toMD5()))
            .onSuccess(RespLogin::class.java) { resp -> if (!resp.error()) SavedUser.save(resp); done = true }
            .onFailed { _, _ -> done = true }
            .post()
        idleUntil { done }
    }

    /** Runs the main looper until [condition] holds (requests answer on other threads). */
    fun idleUntil(timeoutMillis: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
