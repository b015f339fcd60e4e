package com.calnonex.slothrestme

/**
 * 全局配置：缓存、固定的 header 与参数、按 code 处理
 */
object SlothClient {

    var cache: SlothCache? = null

    /**
     * 键为 "<http code>_<host>"，例如 "401_api.example.com"
     */
    val codeHandlers = mutableMapOf<String, (CodeHandlerBlock, SlothRequest) -> Unit>()

    val fixHeaders = mutableMapOf<String, String>()

    val fixParameters = mutableMapOf<String, String>()

    // value 为 null 时移除该 header
    fun fixHeader(key: String, value: String?) {
        if (value == null) fixHeaders.remove(key) else fixHeaders[key] = value
    }

    fun removeCookie(host: String) {
        SlothHttpClient.removeCookie(host)
    }
}
