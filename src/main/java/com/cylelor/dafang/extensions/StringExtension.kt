/*
 * String helpers: an MD5 digest rendered as lowercase hex, and a scaler that turns a figure in
 * units of ten thousand into a plain numeric string.
 */
package com.cylelor.dafang.extensions

import android.text.TextUtils
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

fun String.toMD5(): String {
        if (TextUtils.isEmpty(this)) {
            // Empty input returns an empty string instead of the digest of no bytes.
            return ""
        } else {
            try {
                val algorithm = MessageDigest.getInstance("MD5")
                algorithm.reset()
                // Kotlin's toByteArray encodes as UTF-8 by default.
                val input = this.toByteArray()
                algorithm.update(input)
                val digest = algorithm.digest()
                return digest.toHexString()
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
                throw RuntimeException(e)
            }

        }
    }
private fun ByteArray.toHexString(): String {
    val sb = StringBuilder()
    val len = this.size
    for (i in 0 until len) {
        var c = this[i].toInt()
        // Bytes are signed, so -1 becomes 255. Values under 16 get a leading zero, so 0x0A becomes
        // "0a".
        if (c < 0) {
            c += 256
        }
        if (c < 16) {
            sb.append("0")
        }
        sb.append(Integer.toHexString(c))
    }
    return sb.toString()
}

/** A figure typed in units of 10,000 as the plain number the server takes ("5" gives "50000"); "" for text that is no number. */
fun String.scaledByTenThousand(): String =
    toBigDecimalOrNull()?.multiply(10000.toBigDecimal())?.stripTrailingZeros()?.toPlainString() ?: ""
