package com.cylelor.dafang.webviews.capabilities

/**
 * 设置 Navigation 标题
 *
 * @param title 标题文字内容
 */
class CbNavigationTitle(
    val title: String
) : CapabilityBlock
