package com.cylelor.dafang.webviews.capabilities

/**
 * 显示|隐藏，加载条
 */
class CbShowLoading(
    val show: Boolean
) : CapabilityBlock
