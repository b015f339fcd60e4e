/*
 * Rocks the view it is applied to back and forth around its own centre, using the size handed to
 * initialize as the pivot; the companion object holds one shared instance.
 */
package com.cylelor.crm.mobile.widget.anim

import android.view.animation.Animation
import android.view.animation.Transformation

class RecentRotateAnim : Animation() {
    private var mWidth = 0
    
    private var mHeight = 0
    
    /**
     * Stores the view size so applyTransformation can pivot at half width and half height; until
     * this runs both stay 0 and the pivot is the top-left corner.
     */
    override fun initialize(width: Int, height: Int, parentWidth: Int, parentHeight: Int) {
        mWidth = width
        mHeight = height
        super.initialize(width, height, parentWidth, parentHeight)
    }
    
    // One full sine wave per run: rocks up to 30 degrees each way around the view centre.
    override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
        t?.matrix?.setRotate(
            (Math.sin(interpolatedTime * Math.PI * 2) * 30).toFloat(),
            (mWidth / 2).toFloat(),
            (mHeight / 2).toFloat()
        )
        super.applyTransformation(interpolatedTime, t)
    }
    
    companion object {
        val recentRotateAnim = RecentRotateAnim()
    }
}
