/*
 * Two ways to start a new SlothRequest from a URL string.
 */
package com.calnonex.slothrestme

/**
 * 请求入口
 */
object SlothString {

    fun request(url: String): SlothRequest = SlothRequest(url)
}

fun String.request(): SlothRequest = SlothRequest(this)
