/*
 * Holds a caller-configured OkHttp builder and the client built from it; getBuilder must come
 * before build, otherwise build returns null.
 */
package com.calnonex.slothrestme

import okhttp3.OkHttpClient

class SlothCustomHttpClient {

    private var builder: OkHttpClient.Builder? = null

    internal var httpClient: OkHttpClient? = null

    //创建新的 builder
    fun getBuilder(): OkHttpClient.Builder {
        // Each call replaces any earlier builder and its settings.
        builder = OkHttpClient.Builder()
        return builder!!
    }


    fun build(): OkHttpClient? {
        if (null != builder) {
            httpClient = builder!!.build()
            return httpClient
        }
        return null
    }

}
