/*
 * Shows the image named by the "url" extra in a zoomable full-screen view. Glide downloads it to a
 * file, and loadFile reads only its size to choose the minimum scale type before the view shows it
 * from the file path. A missing or non-String extra, or a failed download, leaves the view empty.
 * Tapping the image closes the screen.
 */
package com.cylelor.crm.mobile.features

import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Bundle
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.baseutils.BaseActivity
import com.cylelor.crm.mobile.extensions.heightPixels
import com.cylelor.crm.mobile.extensions.widthPixels
import com.cylelor.crm.mobile.utils.analysis.AnalyzeScene
import com.cylelor.crm.mobile.widget.glide.GlideApp
import java.io.File

@AnalyzeScene("/modules/cylelor/image/review")
class ImageReviewActivity : BaseActivity() {

    override fun setStatusBarColor() {
        fullTheme(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_review)
        getExtraByKey("url")?.run {
            if (this is String) {
                // downloadOnly gives a File instead of a decoded bitmap, so
                // SubsamplingScaleImageView can decode tiles from the path itself.
                GlideApp.with(this@ImageReviewActivity).downloadOnly().load(this).into(object : CustomViewTarget<SubsamplingScaleImageView, File>(findViewById(R.id.image_preview)) {
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                    }

                    override fun onResourceReady(resource: File, transition: Transition<in File>?) {
                        loadFile(resource)
                    }

                    override fun onResourceCleared(placeholder: Drawable?) {
                    }

                })
            }
        }


        findViewById<SubsamplingScaleImageView>(R.id.image_preview).setOnClickListener {
            finish()
        }

    }

    fun loadFile(f: File) {
        // A file that does not exist or is not a regular file is skipped and nothing is shown.
        if (f.exists() && f.isFile) {
            //BitmapFactory.Options就是一个Bitmap解析类
            val options = BitmapFactory.Options()
            //inJustDecodeBounds如果设置为true，在解析图片时不会返回一个Bitmap对象，也还不会为这个Bitmap申请内存，但是可以得到一些解析后的数据，包含Bitmap的高宽度等等。
            options.inJustDecodeBounds = true
            // The return value is ignored; with inJustDecodeBounds set, this call only fills
            // outWidth and outHeight.
            BitmapFactory.decodeFile(f.absolutePath, options)
            //图片的实际高宽度
            val height = options.outHeight
            val width = options.outWidth
            //图片比屏幕更细长时，铺满后从左上角开始显示
            if (width.toFloat() / height < widthPixels.toFloat() / heightPixels) {
                findViewById<SubsamplingScaleImageView>(R.id.image_preview).minimumScaleType = SubsamplingScaleImageView.SCALE_TYPE_START
            }
            findViewById<SubsamplingScaleImageView>(R.id.image_preview).setImage(ImageSource.uri(f.absolutePath))
        }
    }


}
