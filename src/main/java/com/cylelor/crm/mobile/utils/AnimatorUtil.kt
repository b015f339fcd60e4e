/*
 * Fades views in and out over the menuDefaultDuration integer resource. Each view's running
 * fade-out is kept in a weak map, so a later fade-in can cancel it before its end handler hides
 * the view.
 */
package com.cylelor.crm.mobile.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View
import com.cylelor.crm.mobile.MyApp
import com.cylelor.crm.mobile.R
import java.util.WeakHashMap

object AnimatorUtil {
    private val outAnimators = WeakHashMap<View, Animator>()

    fun alphaIn(v: View) {
        outAnimators.remove(v)?.cancel()
        // This is set after the cancel because cancelling runs the fade-out's end handler, which
        // sets the view to GONE.
        v.visibility = View.VISIBLE
        ObjectAnimator.ofFloat(v, "alpha", 0f, 0.5f, 1f).apply {
            duration = MyApp.instance.resources.getInteger(R.integer.menuDefaultDuration).toLong()
            start()
        }
    }

    fun alphaOut(v: View) {
        ObjectAnimator.ofFloat(v, "alpha", 1f, 0.5f, 0f).apply {
            duration = MyApp.instance.resources.getInteger(R.integer.menuDefaultDuration).toLong()

            addListener(object: AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // This keeps a newer fade-out's entry if this animation was replaced.
                    if (outAnimators[v] === animation) outAnimators.remove(v)
                    v.visibility = View.GONE
                }
            })

            outAnimators[v] = this
            start()
        }
    }
}
