package com.cylelor.dafang.webviews.capabilities

/**
 * 设置 Navigation End 右按钮
 */
class CbNavigationExtendBtn(
    val visible: String,
    val module: String,
    val url: String,
    val params: String?,
    var icon: String?
) : CapabilityBlock
