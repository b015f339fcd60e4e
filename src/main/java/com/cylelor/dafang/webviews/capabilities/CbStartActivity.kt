package com.cylelor.dafang.webviews.capabilities

/**
 * 打开新的Activity
 */
class CbStartActivity(
    val url: String,
    val params: String?,
) : CapabilityBlock
