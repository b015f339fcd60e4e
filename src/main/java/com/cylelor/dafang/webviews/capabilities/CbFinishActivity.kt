package com.cylelor.dafang.webviews.capabilities

/**
 * 关闭Activity
 */
class CbFinishActivity : CapabilityBlock
