package com.cylelor.crm.mobile.blocks

/**
 * 异步升级进度值信息和apk path信息
 */
class UpgradeProgressBlock(
    val progress:Int,
    val file:String
)
