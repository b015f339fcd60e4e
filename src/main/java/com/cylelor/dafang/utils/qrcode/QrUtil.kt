/*
 * Builds QR code bitmaps with ZXing and composites them with other images. generateQrCode turns
 * the encoded bit matrix into a square bitmap in two caller-chosen colors. addLogo centres a
 * second bitmap over a code, and createBill halves a background image and centres a code scaled to
 * a third of its width. createGradual draws a code with transparent modules over a left-to-right
 * three-color gradient, then clears near-white pixels so only the gradient modules stay visible.
 * addLogo and createBill recycle the bitmaps passed to them, so callers must not draw or reuse
 * those inputs afterwards.
 */
package com.cylelor.dafang.utils.qrcode

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter

object QrUtil {

    /**
     * Encodes the content as UTF-8 into a width by width matrix and paints dark modules with
     * color1 and light ones with color2. Returns null only when ZXing throws WriterException.
     */
    fun generateQrCode(
        content: String,
        width: Int,
        color1: Int,
        color2: Int
    ): Bitmap? {
        val writer = QRCodeWriter()
        val hints: MutableMap<EncodeHintType, Any> = HashMap()
        hints[EncodeHintType.CHARACTER_SET] = "utf-8"
        // A zero margin stops ZXing from adding its quiet-zone border, so the modules reach the
        // edges of the bitmap.
        hints[EncodeHintType.MARGIN] = 0

        try {
            val bitMatrix = writer.encode(
                content,
                BarcodeFormat.QR_CODE,
                width,
                width,
                hints
            )
            // The array is in row-major order to match the stride of width in createBitmap, so
            // with width 200 the module at (3, 1) lands at index 203.
            val pixels = IntArray(width * width)
            for (y in 0 until width) {
                for (x in 0 until width) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = color1
                    } else {
                        pixels[y * width + x] = color2
                    }
                }
            }
            return Bitmap.createBitmap(pixels, 0, width, width, width, Bitmap.Config.ARGB_8888)
        } catch (e: WriterException) {
            return null
        }
    }

    /**
     * Draws the logo at its own size, not scaled, centred on the code. For example, a 300 px code
     * with a 60 px logo puts the logo at (120, 120). The result is RGB_565, so it keeps no alpha
     * channel.
     */
    fun addLogo(qrBitmap: Bitmap, logoBitmap: Bitmap): Bitmap {
        val width = qrBitmap.width
        val height = qrBitmap.height
        val logoW = logoBitmap.width
        val logoH = logoBitmap.height
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        canvas.drawBitmap(qrBitmap, 0f, 0f, null)
        canvas.save()
        canvas.drawBitmap(logoBitmap, (width - logoW) / 2f, (height - logoH) / 2f, null)
        canvas.restore()
        qrBitmap.recycle()
        logoBitmap.recycle()
        return bitmap
    }

    fun createBill(qrBitmap: Bitmap, billBitmap: Bitmap, billWidth: Int, billHeight: Int): Bitmap {
        // 压缩图片
        val matrix = Matrix()
        matrix.postScale(0.5f, 0.5f)
        // The background is halved first, so a 1080x1920 image becomes 540x960.
        val bitmap = Bitmap.createBitmap(billBitmap, 0, 0, billBitmap.width, billBitmap.height, matrix, true)
        billBitmap.recycle()

        // 调整二维码图片大小
        val scaleW = (bitmap.width / 3).toFloat() / qrBitmap.width
        // Both scales divide by the background's width, so the code always becomes a square whose
        // side is a third of that width. For example, a 540 px background makes a 180 px code,
        // drawn at (180, 390) on a 960 px tall image.
        val scaleH = (bitmap.width / 3).toFloat() / qrBitmap.height
        // The matrix still holds the 0.5 scale, so it must be reset before reuse or the two scales
        // would compound.
        matrix.reset()
        matrix.postScale(scaleW, scaleH)
        val qrCode = Bitmap.createBitmap(qrBitmap, 0, 0, qrBitmap.width, qrBitmap.height, matrix, true)

        // 回收内存
        qrBitmap.recycle()

        // 生成最终效果图
        val result = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        canvas.save()
        canvas.drawBitmap(qrCode, (bitmap.width - qrCode.width) / 2f, (bitmap.height - qrCode.height) / 2f, null)
        canvas.restore()

        // 回收内存
        qrCode.recycle()
        bitmap.recycle()

        return result
    }

    /**
     * Color.parseColor throws IllegalArgumentException for any color string it cannot parse.
     * Returns null when encoding fails.
     */
    fun createGradual(content: String, width: Int, colorStart: String, colorMid: String, colorEnd: String): Bitmap? {
        // Dark modules are transparent so the gradient shows through them, while light modules are
        // white and cover it.
        val qrCode = generateQrCode(content, width, Color.TRANSPARENT, Color.WHITE)
        if (qrCode != null) {
            val colors = intArrayOf(Color.parseColor(colorStart), Color.parseColor(colorMid), Color.parseColor(colorEnd))
            val  gradientDrawable = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors)
            val bitmap = Bitmap.createBitmap(qrCode.width, qrCode.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            gradientDrawable.setBounds(0, 0, qrCode.width, qrCode.height)
            gradientDrawable.draw(canvas)
            canvas.save()
            // The default Paint composites source-over, so the white pixels replace the gradient
            // and the transparent pixels leave it unchanged.
            canvas.drawBitmap(qrCode, 0f, 0f, Paint())
            canvas.restore()
            qrCode.recycle()
            val result = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            // near-white pixels become fully transparent
            for (i in 0 until bitmap.width) {
                for (j in 0 until bitmap.height) {
                    // The bitmap is square (width by width), so reading (j, i) still visits every
                    // pixel once.
                    val pixel = bitmap.getPixel(j, i)
                    var g = Color.green(pixel)
                    var a = Color.alpha(pixel)
                    var r = Color.red(pixel)
                    var b = Color.blue(pixel)
                    // All three channels must be at least 250. For example, (252, 255, 251)
                    // becomes fully transparent, while (249, 255, 255) keeps its alpha. RGB values
                    // are always copied unchanged.
                    if (g >= 250 && r >= 250 && b >= 250) {
                        a = 0
                    }
                    result.setPixel(j, i, Color.argb(a, r, g, b))
                }
            }
            bitmap.recycle()
            return result
        }
        return null
    }
}
