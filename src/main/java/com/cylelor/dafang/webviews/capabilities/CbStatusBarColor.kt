package com.cylelor.dafang.webviews.capabilities

/**
 * 状态栏背景颜色
 */
class CbStatusBarColor(
    val color: Int
) : CapabilityBlock
