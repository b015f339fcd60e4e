/*
 * Full-screen image viewer that takes a "url" extra and uses Glide to download it to a file. The
 * file is passed to loadFile, which reads only the image's bounds to pick a scale type and then
 * hands the path to SubsamplingScaleImageView. Tapping the image closes the screen. A failed or
 * cleared load leaves the view empty.
 */
package com.cylelor.dafang.features

import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.cylelor.dafang.utils.RouterUtil
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.extensions.heightPixels
import com.cylelor.dafang.extensions.widthPixels
import com.cylelor.dafang.utils.analysis.AnalyzeScene
import com.cylelor.dafang.widget.glide.GlideApp
import java.io.File

@Route(path = RouterUtil.ROUTER_ACTIVITY_IMAGE_REVIEW)
@AnalyzeScene("/modules/cylelor/image/review")
class ImageReviewActivity : BaseActivity() {
    override fun setStatusBarColor() {
        fullTheme(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_review)
        (getExtraByKey("url") as? String)?.let {
            // downloadOnly yields a cached File instead of a decoded bitmap, so the subsampling
            // view can decode tiles from disk itself.
            GlideApp.with(this).downloadOnly().load(it).into(object :
                CustomViewTarget<SubsamplingScaleImageView, File>(findViewById(R.id.image_preview)) {
                override fun onResourceReady(
                    resource: File,
                    transition: Transition<in File>?
                ) {
                    loadFile(resource)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                }

                override fun onResourceCleared(placeholder: Drawable?) {
                }
            })
        }
        findViewById<SubsamplingScaleImageView>(R.id.image_preview).setOnClickListener {
            finish()
        }
    }

    /**
     * Files that do not exist or are not regular files are ignored, which leaves the view blank.
     */
    fun loadFile(f:File){
        if (f.exists() && f.isFile){
            val option = BitmapFactory.Options()
            // With inJustDecodeBounds set, decodeFile allocates no bitmap and only fills outWidth
            // and outHeight.
            option.inJustDecodeBounds = true
            BitmapFactory.decodeFile(f.absolutePath,option)
            // Images taller than the screen ratio are shown from the start
            if (option.outWidth.toFloat()/option.outHeight < widthPixels.toFloat()/heightPixels){
                findViewById<SubsamplingScaleImageView>(R.id.image_preview).setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_START)
            }
            // The image source is built from the file's absolute path, and the view handles
            // decoding and zoom.
            findViewById<SubsamplingScaleImageView>(R.id.image_preview).setImage(ImageSource.uri(f.absolutePath))
        }
    }
}
