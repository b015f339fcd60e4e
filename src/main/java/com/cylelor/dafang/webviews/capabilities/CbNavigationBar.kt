package com.cylelor.dafang.webviews.capabilities

/**
 * 设置 Navigation Bar
 *
 * @param isShow 显示或不显示
 */
class CbNavigationBar(
    val isShow: Boolean,
) : CapabilityBlock
