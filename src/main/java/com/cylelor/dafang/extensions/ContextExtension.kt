/*
 * Extension helpers on Context. They convert between dp and px and read screen size by
 * orientation. They load strings, colours, drawables, dimensions and mipmap ids, blend two
 * colours, and start an activity only when one resolves. The top-level functions that take a
 * context only forward to the matching extension, under the JVM name each JvmName sets. None of
 * them keeps state, so they can be called in any order.
 */
package com.cylelor.dafang.extensions

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.DisplayMetrics
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

/**
 * dp转px
 *
 * @param dpValue dp值
 * @return 转换后的px值
 */
fun Context.dp2px(dpValue: Float):Int{
    // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 +
    // 0.5 = 28 px.
    return (dpValue * this.resources.displayMetrics.density + 0.5f).toInt()
}
fun Context.getDensity():Int{
    // Density rounded to the nearest whole number, so 2.75 gives 3 and 1.5 gives 2.
    return this.resources.displayMetrics.density.plus(0.5f).toInt()
}

/**
 * px转dp
 */
fun Context.px2dp(pxValue: Float): Int {
    // Inverse of dp2px with the same rounding: 28px at density 2.75 is 10.18 + 0.5, giving 10.
    return (pxValue / this.resources.displayMetrics.density + 0.5f).toInt()
}

fun Context.isLowDesity():Boolean{
    // Display metrics follow the current orientation, so in landscape this tests the long side of
    // the screen.
    return this.resources.displayMetrics.widthPixels < 1080
}

/**
 * 设备宽度的像素
 */
fun Context.getWidthPixels(): Int {
    val displayMetrics: DisplayMetrics = this.resources.displayMetrics
    // In landscape the short side is heightPixels, so the result is the portrait width in both
    // orientations. An undefined orientation gives 0.
    return when (this.resources.configuration.orientation) {
        Configuration.ORIENTATION_LANDSCAPE -> {
            displayMetrics.heightPixels
        }
        Configuration.ORIENTATION_PORTRAIT -> {
            displayMetrics.widthPixels
        }
        else -> {
            0
        }
    }
}

/**
 * 设备高度的像素
 */
fun Context.getHeightPixels(): Int {
    val displayMetrics: DisplayMetrics = this.resources.displayMetrics
    // Mirror of getWidthPixels: it returns the long side in both orientations and 0 for an
    // undefined orientation.
    return when (this.resources.configuration.orientation) {
        Configuration.ORIENTATION_LANDSCAPE -> {
            displayMetrics.widthPixels
        }
        Configuration.ORIENTATION_PORTRAIT -> {
            displayMetrics.heightPixels
        }
        else -> {
            0
        }
    }
}

val Context.widthPixels: Int @JvmName("widthPixels") get() = getWidthPixels()
val Context.heightPixels: Int @JvmName("heightPixels") get() = getHeightPixels()

// The same helpers called with the context as an argument
@JvmName("widthPixelsOf") fun getWidthPixels(context: Context) = context.getWidthPixels()
@JvmName("heightPixelsOf") fun getHeightPixels(context: Context) = context.getHeightPixels()
@JvmName("stringOf") fun string(context: Context, id: Int) = context.string(id)
@JvmName("colorOf") fun color(context: Context, id: Int) = context.color(id)
@JvmName("drawableOf") fun drawable(context: Context, id: Int) = context.drawable(id)
@JvmName("dimenOf") fun dimen(context: Context, resId: Int) = context.dimen(resId)
@JvmName("mipmapResourceOf") fun getMipmapResource(context: Context, resourcesName: String) = context.getMipmapResource(resourcesName)

fun Context.string(id: Int) = resources.getString(id)
fun Context.color(id: Int) = ContextCompat.getColor(this, id)

/**
 * use to load different vector
 */
fun Context.drawable(id: Int): Drawable? = (vectorDrawable(this, id) ?: ContextCompat.getDrawable(this, id))

/**
 * VectorDrawableCompat.create gives null when the id is not a vector drawable, which makes
 * drawable() fall back to ContextCompat.getDrawable.
 */
private fun vectorDrawable(context: Context, id: Int) = VectorDrawableCompat.create(context.resources, id, null)

fun Context.dimen(resId: Int) = resources.getDimensionPixelSize(resId)

/**
 * 预期颜色
 * @param mShade 新色比例
 */
fun Context.updateColor(mShade: Float, mFromColor: Int, mToColor: Int) = let {
    val r = Color.red(mFromColor)
    val g = Color.green(mFromColor)
    val b = Color.blue(mFromColor)
    val r2 = Color.red(mToColor)
    val g2 = Color.green(mToColor)
    val b2 = Color.blue(mToColor)
    // Linear blend from mToColor towards mFromColor: mShade 0 gives mToColor and 1 gives
    // mFromColor. With a red of 0 to 200 and mShade 0.25, the result is 200 - 50 = 150. toInt
    // truncates toward zero.
    val r3 = r2 - ((r2 - r) * mShade).toInt()
    val g3 = g2 - ((g2 - g) * mShade).toInt()
    val b3 = b2 - ((b2 - b) * mShade).toInt()
    // The alpha of both inputs is dropped, because Color.rgb always yields a fully opaque colour.
    Color.rgb(r3, g3, b3)
}

/**
 * 获取mipmap下的资源id
 * 如果资源名为空，返回-1
 */
fun Context.getMipmapResource(resourcesName: String): Int {
    // getIdentifier returns 0 when no mipmap has that name, so callers get -1 only for an empty
    // name.
    return if (TextUtils.isEmpty(resourcesName)) {
        -1
    } else {
        val type = "mipmap"
        this.resources.getIdentifier(resourcesName, type, this.packageName)
    }
}
fun Context.checkAndStartActivity(intent: Intent): Boolean {
    // A null from resolveActivity means no activity handles the intent. Checking first avoids
    // ActivityNotFoundException, and the Boolean reports whether a launch happened.
    return if (intent.resolveActivity(this.packageManager) != null) {
        this.startActivity(intent)
        true
    } else {
        false
    }
}
