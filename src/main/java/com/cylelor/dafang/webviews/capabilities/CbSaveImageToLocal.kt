package com.cylelor.dafang.webviews.capabilities

/**
 * 保存图片到本地
 */
class CbSaveImageToLocal(
    val data: String?
) : CapabilityBlock
