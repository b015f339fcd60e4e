package com.calnonex.slothrestme

/**
 * 程序主动/逻辑上取消
 */
class CancelException(message: String) : Exception(message)
