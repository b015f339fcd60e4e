/*
 * Context helpers for pixel and dp conversion, orientation-fixed screen size, resource lookup,
 * color blending and guarded activity launch. They read resources on each call and keep no state.
 */
package com.cylelor.crm.mobile.extensions

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils

import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

/**
 * Adding 0.5 before truncating rounds to the nearest pixel. For example, at density 2.75, 10dp
 * gives 27.5 + 0.5, which becomes 28.
 */
fun Context.dp2px(dpValue: Float): Int {
    val scale = resources.displayMetrics.density
    return (dpValue * scale + 0.5f).toInt()
}

/**
 * Density factor rounded to an integer, so 2.75 gives 3 and 1.5 gives 2.
 */
val Context.density: Int
    get() {
        val scale = resources.displayMetrics.density
        return (scale + 0.5f).toInt()
    }

fun Context.px2dp(pxValue: Float): Int {
    val scale = resources.displayMetrics.density
    return (pxValue / scale + 0.5f).toInt()
}

/**
 * Only the current width counts, so the result can change when the device rotates.
 */
fun Context.isLowDesity(): Boolean {
    val m = resources.displayMetrics
    return m.widthPixels < 1080
}

/**
 * In landscape the height is returned, so this gives the portrait width in both orientations. Any
 * other orientation value leaves it at 0.
 */
val Context.widthPixels: Int
    get() {
        val mDisplayMetrics = resources.displayMetrics
        val mOrientation = resources.configuration.orientation       //获取屏幕方向
        var w: Int = 0
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            w = mDisplayMetrics.heightPixels
        } else if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            w = mDisplayMetrics.widthPixels
        }
        return w
    }

/**
 * Mirror of widthPixels: returns the portrait height, or 0 for an undefined orientation.
 */
val Context.heightPixels: Int
    get() {
        val mDisplayMetrics = resources.displayMetrics
        val mOrientation = resources.configuration.orientation       //获取屏幕方向
        var h: Int = 0
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            h = mDisplayMetrics.widthPixels
        } else if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
            h = mDisplayMetrics.heightPixels
        }
        return h
    }

fun Context.string(id: Int): String {
    return resources.getString(id)
}

fun Context.color(id: Int): Int {
    return ContextCompat.getColor(this, id)
}

/**
 * Tries the resource as a vector first and falls back to ContextCompat when VectorDrawableCompat
 * returns null.
 */
fun Context.drawable(id: Int): Drawable? {
    var vectorDrawableCompat = vectorDrawable(id)
    if (vectorDrawableCompat != null) {
        return vectorDrawableCompat
    } else {
        return ContextCompat.getDrawable(this, id)
    }
}

private fun Context.vectorDrawable(id: Int): VectorDrawableCompat? {
    return VectorDrawableCompat.create(resources, id, null)
}


fun Context.dimen(resId: Int): Int {
    return resources.getDimensionPixelSize(resId)
}

/**
 * Blends linearly from mToColor toward mFromColor: a shade of 0 yields mToColor and 1 yields
 * mFromColor. Alpha is dropped because Color.rgb makes the result opaque. For example, red going
 * from 0 to 200 with shade 0.25 gives 200 - 50 = 150.
 */
fun Context.updateColor(
    mShade: Float,
    mFromColor: Int,
    mToColor: Int
): Int {
    val sr = Color.red(mFromColor)
    val sg = Color.green(mFromColor)
    val sb = Color.blue(mFromColor)
    val er = Color.red(mToColor)
    val eg = Color.green(mToColor)
    val eb = Color.blue(mToColor)

    val dr = (er - sr).toFloat()
    val dg = (eg - sg).toFloat()
    val db = (eb - sb).toFloat()

    return Color.rgb(
        er - (dr * mShade).toInt(), eg - (dg * mShade).toInt(),
        eb - (db * mShade).toInt()
    )
}

fun Context.getMipmapResource(resourcesName: String): Int {
    // Empty names short-circuit to -1, while getIdentifier reports an unknown name as 0, so
    // callers see two different "not found" values.
    if (TextUtils.isEmpty(resourcesName)) return -1
    return resources.getIdentifier(resourcesName, "mipmap", packageName)
}

/**
 * Starting an Intent with no matching activity would throw, so resolution is checked first. The
 * Boolean tells whether a launch was attempted.
 */
fun Context.checkAndStartActivity(intent: Intent) = if (intent.resolveActivity(packageManager) != null) {
    startActivity(intent)
    true
} else {
    false
}
