/*
 * Tracks whether the app is in the foreground and holds weak references to created activities so
 * they can be finished together. The single instance only receives callbacks after init registers
 * it on the Application. A resume sets the foreground flag at once, but a pause clears it only if
 * no resume follows within the delay. Activities join the list when they are created and leave it
 * when they are destroyed or through the finish methods.
 */
package com.cylelor.dafang

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference

class Foreground private constructor() : Application.ActivityLifecycleCallbacks {

    private var foreground = false
    private val CHECK_DELAY = 500L // 500ms
    private var paused = true
    private val handler = Handler(Looper.getMainLooper())

    private val activities: MutableList<WeakReference<Activity>> =  mutableListOf()

    companion object {
        private val instance = Foreground()
        fun init(app: Application) {
            app.registerActivityLifecycleCallbacks(instance)
        }
        fun get(): Foreground {
            return instance
        }
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        MyApp.getInstance().setTopActivity(WeakReference(activity))
        paused = false
        foreground = true
    }

    override fun onActivityPaused(activity: Activity) {
        paused = true
        // For example, A pauses at 0 ms and B resumes at 100 ms, so paused is false when this runs
        // at 500 ms and foreground stays true; with no resume in between, it turns false.
        handler.postDelayed(Runnable {
            if (foreground && paused)  //超过500ms 结束事件时，若延时事件没有被打断则认为进入后台
                foreground = false
        },CHECK_DELAY)
    }

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    /**
     * Stops at the first entry equal to the activity; cleared references met before it are pruned,
     * and later ones stay.
     */
    override fun onActivityDestroyed(activity: Activity) {
        val iterator: MutableIterator<WeakReference<Activity>> = activities.iterator()
        while (iterator.hasNext()) {
            val next: WeakReference<Activity> = iterator.next()
            val t: Activity? = next.get()
            if (t != null) {
                if (t == activity) {
                    activities.remove(next)
                    return
                }
            } else iterator.remove()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(WeakReference(activity))
    }

    /**
     * 是否程序在前台运行
     */
    fun isForeground(): Boolean {
        return foreground
    }

    /**
     * Counts list entries, including references whose activity was collected but not yet pruned.
     */
    fun getStackSize() = activities.size

    fun finishAll() {
        val iterator: MutableIterator<WeakReference<Activity>> = activities.iterator()
        while (iterator.hasNext()) {
            val next: WeakReference<Activity> = iterator.next()
            val activity: Activity? = next.get()
            next.clear()
            activity?.finish()
            iterator.remove()
            activities.remove(next)
        }
    }

    /**
     * Entries whose activity was collected are removed too, since null never equals self; the
     * entry for self is kept.
     */
    fun finishAllExceptSelf(self: Activity) {
        val iterator: MutableIterator<WeakReference<Activity>> = activities.iterator()
        while (iterator.hasNext()) {
            val next: WeakReference<Activity> = iterator.next()
            val activity: Activity? = next.get()
            if (self != activity) {
                next.clear()
                activity?.finish()
                iterator.remove()
                activities.remove(next)
            }
        }
    }
}
