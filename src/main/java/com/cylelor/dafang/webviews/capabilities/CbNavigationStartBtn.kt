package com.cylelor.dafang.webviews.capabilities

/**
 * 设置 Navigation Start 左按钮
 */
class CbNavigationStartBtn(
    val module: String,
    val url: String,
    val params: String?,
) : CapabilityBlock
