/*
 * Builds one shared OkHttp client with the configured connect, read and write timeouts and an
 * in-memory cookie jar keyed by host.
 */
package com.calnonex.slothrestme

import android.net.Uri

import java.util.Collections
import java.util.concurrent.TimeUnit

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.OkHttpClient

object SlothHttpClient {


    /**
     * It is synchronized because OkHttp can call the cookie jar from several worker threads at
     * once.
     */
    private val cookieStore = Collections.synchronizedMap(linkedMapOf<String, List<Cookie>>())

    val httpClient = OkHttpClient.Builder()
        .connectTimeout(SlothNetworkConfig.HTTP_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
        .readTimeout(SlothNetworkConfig.HTTP_READ_TIMEOUT, TimeUnit.MILLISECONDS)
        .writeTimeout(SlothNetworkConfig.HTTP_WRITE_TIMEOUT, TimeUnit.MILLISECONDS)
        .cookieJar(object : CookieJar {
            override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
                // Assignment overwrites, so each response replaces every cookie stored earlier for
                // that host.
                cookieStore[url.host] = cookies
            }

            override fun loadForRequest(url: HttpUrl): List<Cookie> =
                cookieStore[url.host] ?: ArrayList()
        }).build()

    fun removeCookie(host: String) {
        // Expects a full URL: a bare host such as example.com parses with a null host, so nothing
        // is removed.
        val uri = Uri.parse(host)
        if (null != uri.host)
            cookieStore.remove(uri.host)

    }


    var customClient: SlothCustomHttpClient? = null

}
