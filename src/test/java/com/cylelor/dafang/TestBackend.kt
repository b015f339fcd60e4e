package com.cylelor.dafang

import android.os.Looper
import backend.BackendServer
import com.calnonex.koala.eventhub.EventBus
import com.calnonex.slothrestme.SlothString
import com.cylelor.dafang.extensions.toMD5
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.responses.RespLogin
import com.cylelor.dafang.persistent.SavedUser
import com.google.gson.JsonObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

/** The backend stand-in for tests: started with fresh data on a free port, reached through the JVM's proxy setting; start() also readies what the app finds on a phone. */
object TestBackend {
    fun start() {
        BackendServer.stop()
        val port = BackendServer.start(0)
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", port.toString())
        // ARouter keeps the sandbox's first Application for navigation without a context.
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, RuntimeEnvironment.getApplication())
        // a new Application for every test, but one event bus: the screens of earlier tests leave it
        (EventBus::class.java.getDeclaredField("subscriptions").apply { isAccessible = true }.get(EventBus.default) as MutableList<*>).clear()
        // the phone's shared storage (SystemUtil.getMediaPath), in Robolectric's temporary folder
        ShadowEnvironment.addExternalDir("sdcard")
    }

    fun stop() {
        BackendServer.stop()
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
    }

    /** Changes the stand-in's store as the customers' side, other advisers and the server's admins do (this app has none of them). */
    fun store(change: (JsonObject) -> Unit) {
        val data = BackendServer::class.java.getDeclaredField("data").apply { isAccessible = true }.get(null) as JsonObject
        val lock = BackendServer::class.java.getDeclaredField("LOCK").apply { isAccessible = true }.get(null) as Object
        synchronized(lock) {
            change(data)
            lock.notifyAll()
        }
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
