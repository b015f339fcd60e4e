/*
 * Negative status codes from -1 to -4 for parse failures, missing responses, network errors and
 * empty results.
 */
package com.calnonex.slothrestme

object SlothNetworkConstants {
    /*
        自动解析异常
     */
    const val PARSER_ERROR = -1
    /*
    代表网络请求没有返回
     */
    const val NO_RESPONSE = -2
    /*
    网络错误
     */
    const val NETWORK_ERROR = -3
    /*
   服务器无数据返回
       */
    const val NO_RESULT_SET = -4
}
