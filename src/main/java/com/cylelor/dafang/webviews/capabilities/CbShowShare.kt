package com.cylelor.dafang.webviews.capabilities

/**
 * 显示分享UI
 */
class CbShowShare(
    val json: String?
) : CapabilityBlock
