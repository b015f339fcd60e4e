/*
 * Classifies a packed color by its YIQ luma, ignoring alpha.
 */
package com.cylelor.dafang.utils

object ColorUtil {
    /**
     * 计算亮度 按照YIQ标准
     */
    fun isDark(color: Int): Boolean {
        val R = color and 0x00FF0000 shr 16
        val G = color and 0x0000FF00 shr 8
        val B = color and 0x000000FF
        // True when luma reaches 192. White gives 255, so true; gray 0x808080 gives 128, so false.
        return R >= 0 && R <= 255 && G >= 0 && G <= 255 && B >= 0 && B <= 255 && (R * 0.299 + G * 0.587 + B * 0.114 >= 192)
    }
}
