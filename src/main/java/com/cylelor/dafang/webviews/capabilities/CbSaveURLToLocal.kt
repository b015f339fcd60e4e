package com.cylelor.dafang.webviews.capabilities

/**
 * 保存URL路径为本地图片文件
 */
class CbSaveURLToLocal(
    val url: String?
) : CapabilityBlock
