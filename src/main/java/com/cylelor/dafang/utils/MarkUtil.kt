/*
 * Produces a faint text watermark. getMarkTextBitmap draws the text in a staggered grid, rotated
 * by -30 degrees, onto a transparent square bitmap. getMarkTextBitmapDrawable wraps that bitmap in
 * a BitmapDrawable that repeats in both directions. The square's side is the longer side times √2,
 * so rotated rows still reach the corners. If memory runs out, the result is null rather than a
 * crash.
 */
package com.cylelor.dafang.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.cylelor.dafang.R
import com.cylelor.dafang.extensions.dimen
import kotlin.math.sqrt

object MarkUtil {

    /**
     * 生成加水印的bitmap
     */
    private fun getMarkTextBitmap(gContext: Context, gText: String, width: Int, height: Int): Bitmap? {
        // Text size and the gap between marks come from dimension resources, so they scale with
        // screen density.
        var mTextSize: Float = dimen(gContext, R.dimen.dimen_13).toFloat()
        var mMarkSpacing: Float = dimen(gContext, R.dimen.dimen_60).toFloat()
        // Side length is the longer side times √2, truncated. For example, width 1000 and height
        // 500 give sqrt(2,000,000) = 1414.
        var mWatarMarkSize = if (width > height) {
            sqrt((width * width * 2).toDouble()).toInt()
        } else {
            sqrt((height * height * 2).toDouble()).toInt()
        }
        //create
        val mTextPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        val bounds = Rect()
        mTextPaint.setTextSize(mTextSize)

        // Bounds are measured once at the paint's size; their width and height set the grid steps
        // and the half-width shift of odd rows.
        mTextPaint.getTextBounds(gText, 0, gText.length, bounds)

        val mTextWidth = bounds.width()
        val mTextHight = bounds.height()

        var mRotateBit: Bitmap? = null
        try {
            mRotateBit = Bitmap.createBitmap(mWatarMarkSize, mWatarMarkSize, Bitmap.Config.ARGB_8888)
            if (mRotateBit != null) {
                var mRotateCanvas: Canvas = Canvas(mRotateBit)
                mRotateCanvas.drawColor(Color.TRANSPARENT)//透明

                mTextPaint.setColor(Color.BLACK)
                // 7% of 255 is 17.85, which truncates to alpha 17.
                mTextPaint.setAlpha((255 * 0.07).toInt())
                mTextPaint.setDither(true)
                mTextPaint.setFilterBitmap(true)

                // Moves the origin before rotating. With width 1000, side 1414 and spacing s, the
                // translate is (-414 - s, 414 + s), which moves the grid left and down.
                if (width > height) {
                    mRotateCanvas.translate(width - mWatarMarkSize - mMarkSpacing, mWatarMarkSize - width + mMarkSpacing)
                } else {
                    mRotateCanvas.translate(height - mWatarMarkSize - mMarkSpacing, mWatarMarkSize - height + mMarkSpacing)
                }
                mRotateCanvas.rotate(-30F)
                var x = 0
                // Columns step by text width plus spacing, and rows by spacing plus text height,
                // each truncated to Int after the float addition. Both loops include the bitmap
                // side itself as a last position.
                while (x <= mWatarMarkSize) {
                    // curHeight restarts for each column, so every column begins with an unshifted
                    // row.
                    var curHeight = 0
                    var y = 0
                    while (y <= mWatarMarkSize) {
                        // every other row is shifted by half the text width
                        if (curHeight % 2 == 0) {
                            mRotateCanvas.drawText(gText, x.toFloat(), y.toFloat(), mTextPaint)
                        } else {
                            mRotateCanvas.drawText(gText, x + mTextWidth / 2F, y.toFloat(), mTextPaint)
                        }
                        y = (y + mMarkSpacing + mTextHight).toInt()
                        curHeight++
                    }
                    x = (x + mTextWidth + mMarkSpacing).toInt()
                }
                mRotateCanvas.save()
            }

        } catch (e: OutOfMemoryError) {
            // A partly drawn bitmap is recycled and null is returned. If createBitmap itself ran
            // out of memory, mRotateBit is already null.
            if (mRotateBit != null && !mRotateBit.isRecycled) {
                mRotateBit.recycle()
                mRotateBit = null
            }
        }

        return mRotateBit
    }

    /**
     * 获取加水印的图片
     */
    fun getMarkTextBitmapDrawable(gContext: Context, gText: String, width: Int, height: Int): Drawable? {
        val mTextBit = getMarkTextBitmap(gContext, gText, width, height)
        if (mTextBit != null) {
            val mTextDrawable = BitmapDrawable(gContext.resources, mTextBit)
            // Repeating on both axes tiles the square across bounds larger than the bitmap.
            mTextDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
            return mTextDrawable
        }

        // Reached when getMarkTextBitmap ran out of memory.
        return null
    }
}
