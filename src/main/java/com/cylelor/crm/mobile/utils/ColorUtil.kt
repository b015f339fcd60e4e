/*
 * Weighs the three low color bytes by 0.299, 0.587 and 0.114, from high to low, and returns true
 * once the sum reaches 192.
 */
package com.cylelor.crm.mobile.utils

object ColorUtil {
    fun isDark(color: Int): Boolean {
        val blue = color and 0xff0000 shr 16
        val red = color and 0x00ff00 shr 8
        val green = color and 0x0000ff
        return (blue in (0..255) && red in (0..255) && green in (0..255) && blue * 0.299 + red * 0.587 + green * 0.114 >= 192)
    }
}
