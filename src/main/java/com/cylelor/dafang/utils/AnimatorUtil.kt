/*
 * Fades views in and out over the menuDefaultDuration resource. A map remembers each view's
 * pending fade-out, so a later fade-in can cancel it.
 */
package com.cylelor.dafang.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.View
import com.cylelor.dafang.MyApp
import com.cylelor.dafang.R
import java.util.WeakHashMap

object AnimatorUtil {

    /**
     * Weak keys let views be collected while still in the map.
     */
    private val outAnimators = WeakHashMap<View, Animator>()

    fun alphaIn(v: View) {
        // Cancelling ends the old fade-out, whose end callback sets GONE. Doing this before
        // setting VISIBLE keeps the view shown.
        outAnimators.remove(v)?.cancel()
        v.visibility = View.VISIBLE
        val animator = ObjectAnimator.ofFloat(v, "alpha", 0.0f, 0.5f, 1.0f)
                .setDuration(MyApp.getInstance().resources.getInteger(R.integer.menuDefaultDuration).toLong())
        animator.start()
    }

    fun alphaOut(v: View) {
        val animator = ObjectAnimator.ofFloat(v, "alpha", 1.0f, 0.5f, 0.0f)
                .setDuration(MyApp.getInstance().resources.getInteger(R.integer.menuDefaultDuration).toLong())
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The entry is removed only if it is still this animator, so a newer fade-out for
                // the view stays tracked.
                if (outAnimators[v] === animation) outAnimators.remove(v)
                v.visibility = View.GONE
            }
        })
        outAnimators[v] = animator
        animator.start()
    }


}
