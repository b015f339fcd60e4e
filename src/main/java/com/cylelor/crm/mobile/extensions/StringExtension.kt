/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the digest as lowercase hex, two characters
 * per byte. A missing algorithm is rethrown as an unchecked exception.
 */
package com.cylelor.crm.mobile.extensions

import android.text.TextUtils

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

fun String.toMD5(): String {
    // Empty input returns an empty string, not the hash of zero bytes.
    if (TextUtils.isEmpty(this)) {
        return ""
    }
    try {
        val md5 = MessageDigest.getInstance("MD5")
        md5.reset()
        md5.update(this.toByteArray())
        return toHexString(md5.digest())
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
        throw RuntimeException(e)
    }

}

private fun toHexString(bytes: ByteArray): String {
    val sb = StringBuilder()
    for (aB in bytes) {
        var b = aB.toInt()
        // Kotlin bytes are signed, so -1 becomes 255 before formatting.
        if (b < 0) {
            b += 256
        }
        // Pads single-digit values, so 10 becomes "0a" and keeps the output at 32 characters.
        if (b < 16) {
            sb.append("0")
        }
        sb.append(Integer.toHexString(b))
    }
    return sb.toString()
}
