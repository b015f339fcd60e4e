/*
 * Shows the signed-in user's QR code with an organisation logo in the middle, and lets the user
 * save the on-screen QR block to the gallery. onCreate reads the stored user info and sizes the QR
 * from the screen width. generateQrCode turns the qrcode string into a bitmap, and the logo is
 * scaled to a fifth of its width. addLogo then draws the logo over it. addLogo recycles both
 * bitmaps it is given, so neither can be drawn after that call. Saving captures the container
 * view, writes it through SystemUtil, logs an analytics event and asks the media scanner to index
 * the file.
 */
package com.cylelor.dafang.features

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.net.Uri
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.extensions.getWidthPixels
import com.cylelor.dafang.extensions.string
import com.cylelor.dafang.networks.models.Batch
import com.cylelor.dafang.persistent.SavedUser
import com.cylelor.dafang.utils.SystemUtil
import com.cylelor.dafang.utils.analysis.Analyze
import com.cylelor.dafang.utils.analysis.AnalyzeScene
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter

@Route(path = "/modules/kaihu/saoma")
@AnalyzeScene("/modules/kaihu/saoma")
class KaiHuScannerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kaihu)
        findViewById<FrameLayout>(R.id.navigation_bar_back).setOnClickListener { finish() }
        findViewById<AppCompatTextView>(R.id.kaihu_save).setOnClickListener {
            // Captures the QR container at its current laid-out size, so what is saved matches
            // what is on screen, margins and all.
            val bitmap = Bitmap.createBitmap(findViewById<LinearLayout>(R.id.kaihu_qr_view).width, findViewById<LinearLayout>(R.id.kaihu_qr_view).height, Bitmap.Config.RGB_565)
            findViewById<LinearLayout>(R.id.kaihu_qr_view).draw(Canvas(bitmap))
            val file = SystemUtil.saveBitmap(bitmap)
            // The capture is only needed until SystemUtil has written it, so its pixel memory is
            // released right away.
            bitmap.recycle()
            showMessage(string(R.string.notice), "二维码已保存到相册")
            // The event is logged on a copy of batch with its eventId changed; if copy returns
            // null, no event is recorded.
            Batch.copy(batch)?.apply {
                eventId = "OpenAccount002"
                Analyze.saveAnalyze(this)
            }
            val uri = Uri.fromFile(file)
            // The media scanner broadcast makes the gallery pick up the new file without waiting
            // for a rescan.
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
            sendBroadcast(intent)
        }
        findViewById<AppCompatTextView>(R.id.navigation_bar_title).let {
            it.text = string(R.string.kh_scanner)
        }
        // Nothing is shown if there is no saved user or info, or if encoding throws a
        // WriterException (generateQrCode returns null).
        SavedUser.get()?.info?.apply {
            generateQrCode(qrcode)?.let {
                val logo = if (organize == "MZZQ") {
                    BitmapFactory.decodeResource(resources, R.mipmap.m_logo)
                } else {
                    BitmapFactory.decodeResource(resources, R.drawable.fzzq)
                }
                logo?.let { bm ->
                    val scaleWidth: Float = (it.width / 5).toFloat() / bm.width
                    val scaleHeight: Float = (it.width / 5).toFloat() / bm.height
                    val matrix = Matrix()
                    matrix.postScale(scaleWidth, scaleHeight)
                    val scaledLogo = Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, matrix, true)
                    // The unscaled logo is no longer needed once the scaled copy exists.
                    bm.recycle()
                    addLogo(it, scaledLogo)?.let { qr ->
                        findViewById<AppCompatImageView>(R.id.act_kaihu_qrcode).apply {
                            layoutParams = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            ).apply {
                                // With a 1080 px screen and a 960 px QR, the margin is 60, so the
                                // image is centred horizontally and pushed down by the same 60.
                                val margin = (getWidthPixels(this@KaiHuScannerActivity) - it.width) / 2
                                marginStart = margin
                                marginEnd = margin
                                topMargin = margin
                            }
                            setImageBitmap(qr)
                        }
                    }
                }
            }
        }
    }

    private fun generateQrCode(content: String): Bitmap? {
        // If that dimension resolves to 120 px on a 1080 px screen, the QR is 960x960.
        val size = getWidthPixels(this) - resources.getDimensionPixelSize(R.dimen.dimen_120)
        val qrCodeWriter = QRCodeWriter()
        val hints = hashMapOf<EncodeHintType, Any>()
        hints[EncodeHintType.CHARACTER_SET] = "utf-8"
        // A zero margin drops the quiet zone, so the modules fill the whole bitmap.
        hints[EncodeHintType.MARGIN] = 0
        return try {
            val bitMatrix = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, size, size, hints)
            val pixels = IntArray(size * size)
            for (i in 0..(size - 1)) {
                for (j in 0..(size - 1)) {
                    // BitMatrix is indexed as [x, y], so j is the column and i the row, stored
                    // row-major at i * size + j.
                    if (bitMatrix[j, i]) {
                        // RGB_565 keeps no alpha channel, so these transparent pixels come out
                        // black once the bitmap is created.
                        pixels[i * size + j] = Color.TRANSPARENT
                    } else {
                        pixels[i * size + j] = Color.WHITE
                    }
                }
            }
            Bitmap.createBitmap(pixels, 0, size, size, size, Bitmap.Config.RGB_565)
        } catch (e: WriterException) {
            null
        }
    }

    private fun addLogo(qrBitmap: Bitmap, logoBitmap: Bitmap): Bitmap {
        val qrWidth = qrBitmap.width
        val qrHeight = qrBitmap.height
        val logoWidth = logoBitmap.width
        val logoHeight = logoBitmap.height
        val blankBitmap: Bitmap =
            Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.RGB_565)
        val canvas = Canvas(blankBitmap)
        canvas.drawBitmap(qrBitmap, 0f, 0f, null)
        // save/restore brackets the logo draw, so any canvas state change there would not leak
        // into later drawing.
        canvas.save()
        canvas.drawBitmap(
            logoBitmap,
            (qrWidth - logoWidth) / 2f, (qrHeight - logoHeight) / 2f,
            null
        )
        canvas.restore()
        // Only the composite survives; callers must not touch the passed-in bitmaps afterwards.
        qrBitmap.recycle()
        logoBitmap.recycle()
        return blankBitmap
    }
}
