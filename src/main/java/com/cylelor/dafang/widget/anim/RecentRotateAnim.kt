/*
 * Rocks a view side to side: initialize stores the view size, and applyTransformation rotates the
 * matrix about the view's centre by an angle that follows a sine of time.
 */
package com.cylelor.dafang.widget.anim

import android.graphics.Matrix
import android.view.animation.Animation
import android.view.animation.Transformation

class RecentRotateAnim : Animation() {

    private var mWidth: Int = 0
    private var mHeight: Int = 0

    companion object {

        val recentRotateAnim = RecentRotateAnim()
    }

    override fun initialize(width: Int, height: Int, parentWidth: Int, parentHeight: Int) {
        mWidth = width
        mHeight = height
        super.initialize(width, height, parentWidth, parentHeight)
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
        // One full sine wave: swings up to 30 degrees each way around the view centre
        val rotateMatrix = t?.matrix
        // At 0.25 the angle is 30 and at 0.75 it is -30; a 100 by 60 view pivots at (50, 30).
        rotateMatrix?.setRotate((30 * Math.sin(2 * Math.PI * interpolatedTime)).toFloat(), (mWidth / 2).toFloat(), (mHeight / 2).toFloat())
        super.applyTransformation(interpolatedTime, t)
    }
}
