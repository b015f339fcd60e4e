package com.cylelor.dafang.webviews.capabilities

/**
 * 控制WebView是否后退
 */
class CbWebViewGoBack(
    val enable: Boolean
) : CapabilityBlock
