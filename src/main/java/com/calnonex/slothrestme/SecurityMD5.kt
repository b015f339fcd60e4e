/*
 * Hashes bytes or a string with MD5 and returns the digest as lowercase hex, two characters per
 * byte, so 32 characters in all; a missing MD5 provider is printed and rethrown unchecked.
 */
package com.calnonex.slothrestme

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * MD5 加密
 */
object SecurityMD5 {

    fun ToMD5(bytes: ByteArray): String {
        try {
            val secretDigest = MessageDigest.getInstance("MD5")
            secretDigest.reset()
            secretDigest.update(bytes)
            return toHexString(secretDigest.digest())
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            throw RuntimeException(e)
        }

    }

    fun ToMD5(str: String): String {
        // Empty text returns an empty string rather than the hash of zero bytes; the byte overload
        // has no such check.
        if (str.isEmpty()) return ""
        try {
            val secretDigest = MessageDigest.getInstance("MD5")
            secretDigest.reset()
            secretDigest.update(str.toByteArray())
            return toHexString(secretDigest.digest())
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            throw RuntimeException(e)
        }

    }

    private fun toHexString(bytes: ByteArray): String {
        val hex = StringBuilder()
        for (b in bytes) {
            // Bytes are signed, so adding 256 maps -1 to 255, giving ff.
            var hv = b.toInt()
            if (hv < 0)
                hv += 256

            // Integer.toHexString drops leading zeros, so 10 would print as a; padding makes it
            // 0a.
            if (hv < 0x10) {
                hex.append("0")
            }
            hex.append(Integer.toHexString(hv))
        }
        return hex.toString()
    }
}
