package com.calnonex.slothrestme

/**
 * 超时配置
 */
object SlothNetworkConfig {

    /**
     * 连接超时时间 毫秒
     */
    const val HTTP_CONNECT_TIMEOUT = 10000L

    /**
     * 读取响应超时时间 毫秒
     */
    const val HTTP_READ_TIMEOUT = 30000L

    /**
     * 写入请求超时时间
     */
    const val HTTP_WRITE_TIMEOUT = 10000L

    /**
     * 下载连接超时时间 毫秒
     */
    const val DOWNLOAD_CONNECT_TIMEOUT = 10000L

    /**
     * 下载读取超时时间 毫秒
     */
    const val DOWNLOAD_READ_TIMEOUT = 120000L

    /**
     * 下载写入超时时间
     */
    const val DOWNLOAD_WRITE_TIMEOUT = 60000L
}
