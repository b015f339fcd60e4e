package com.cylelor.dafang.utils

import com.cylelor.dafang.extensions.toMD5

object DigestUtil {
    /**
     * Lower-case hex MD5 of the text's UTF-8 bytes.
     */
    fun getMD5(text: String): String = text.toMD5()
}
