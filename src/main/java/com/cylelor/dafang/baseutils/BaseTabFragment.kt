/*
 * Gives tab fragments a Batch that measures how long each tab is visible and links it to the host
 * activity's batch. onViewCreated creates the batch, sets the activity's batch as its parent,
 * makes it the activity's current batch and applies the status-bar theme. Hiding the tab, or
 * calling stopAnalyze, adds the elapsed time to keepTime. Showing it, or calling startAnalyze,
 * restarts the clock and reinstalls the batch on the activity. onStop reports the batch only if
 * the app has left the foreground five seconds later.
 */
package com.cylelor.dafang.baseutils

import android.os.Bundle
import android.view.View

import com.cylelor.dafang.Foreground
import com.cylelor.dafang.R
import com.cylelor.dafang.events.GuideEvent
import com.cylelor.dafang.networks.models.Batch
import com.cylelor.dafang.networks.responses.RespTabBar
import com.cylelor.dafang.persistent.MyPreference
import com.cylelor.dafang.utils.analysis.AnalyzeUtils
import com.calnonex.koala.eventhub.EventBus

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class BaseTabFragment : BaseFragment() {

    var tab: RespTabBar.Tab? = null
    var batch : Batch?= null

    /**
     * The preference key is the runtime subclass name, so each tab type gets its own first-start
     * guide, shifted by top.
     */
    fun isFirst(top: Int = 0) {
        if (MyPreference.isFirstModuleStart(this::class.java.simpleName)) {
            EventBus.default.post(GuideEvent(this::class.java.simpleName, top))
        }
    }

    override fun registerUserLoginEvent(): Boolean {
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // batch stays null until the view exists, so the timing methods do nothing before this
        // point.
        batch = Batch(getFragmentTag())
        if (activity != null && activity is BaseActivity) {
            val activity = activity as BaseActivity
            activity.fullTheme(isDarkStatusBar())
            batch?.sceneReqTime = System.currentTimeMillis()
            batch?.parentScene = activity.batch
            activity.batch = batch
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(hidden){
            // Example: sceneReqTime 1000 and hidden at 4000 add 3000 ms to keepTime.
            batch?.let { it.keepTime = it.keepTime + (System.currentTimeMillis() - it.sceneReqTime) }
        }else{
            batch?.sceneReqTime = System.currentTimeMillis()
            if (activity != null && activity is BaseActivity) {
                val activity = activity as BaseActivity
                activity.fullTheme(isDarkStatusBar())
                activity.batch = batch
            }
        }
    }



    /**
     * 状态栏深色模式，默认深色。如果在某个页面给状态栏设置了自定义背景，就要设置成浅色模式。
     * true 深色模式 false 浅色模式，
     */
    open fun isDarkStatusBar() :Boolean{
        return true
    }

    fun stopAnalyze(){
        batch?.let { it.keepTime = it.keepTime + (System.currentTimeMillis() - it.sceneReqTime) }
    }

    fun startAnalyze(){
        batch?.sceneReqTime = System.currentTimeMillis()
        if (activity != null && activity is BaseActivity) {
            val activity = activity as BaseActivity
            activity.batch = batch
        }
    }
    override fun onStop() {
        super.onStop()
        // Because the coroutine runs in GlobalScope, the delayed check still runs after the
        // fragment goes away.
        GlobalScope.launch {
            delay(5000)
            if (!Foreground.get().isForeground()) {
                AnalyzeUtils.getInstance().onEvent(batch)
            }
        }
    }

    val statusBarHeight: Int
        get() {
            val result: Int
            // This fallback is used when the platform lookup returns 0, meaning the dimension was
            // not found.
            val defaultHeight = resources.getDimensionPixelSize(R.dimen.dimen_24)
            val statusBarHeightId = resources.getIdentifier(
                "status_bar_height",
                "dimen",
                "android"
            )
            result = if (statusBarHeightId > 0) {
                resources.getDimensionPixelSize(statusBarHeightId)
            } else {
                defaultHeight
            }
            return result
        }
}
