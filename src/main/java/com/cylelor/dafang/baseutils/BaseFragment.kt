/*
 * Base fragment that builds its view in onViewCreated and, when a subclass opts in through
 * registerUserLoginEvent, rebuilds it on each UserUpdateEvent. The subscription for this is
 * registered in onViewCreated and unregistered in onDestroyView. Loading and message dialogs go to
 * the host when it is a BaseActivity, and otherwise to this fragment's own lazily made dialogs.
 * The placeholder methods swap an error or no-data fragment into a given container. Dialog and
 * placeholder changes are posted to the main looper and committed at once, allowing state loss.
 */
package com.cylelor.dafang.baseutils

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.annotation.CallSuper
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import com.cylelor.dafang.MyApp
import com.cylelor.dafang.events.UserUpdateEvent
import com.cylelor.dafang.extensions.color
import com.cylelor.dafang.extensions.dimen
import com.cylelor.dafang.extensions.getWidthPixels
import com.cylelor.dafang.extensions.string
import com.cylelor.dafang.widget.ErrorFragment
import com.cylelor.dafang.widget.LoadingDialog
import com.cylelor.dafang.widget.MessageDialog
import com.cylelor.dafang.widget.NoDataFragment
import com.calnonex.koala.eventhub.EventBus
import com.calnonex.koala.eventhub.Mode
import com.calnonex.koala.eventhub.Subscription
import com.calnonex.slothrestme.SlothGson
import java.util.UUID

/**
 * Builds the view once it exists. It can also rebuild on user update events.
 */
abstract class BaseFragment() : Fragment() {

    /**
     * Made anew in each onViewCreated, so onDestroyView unregisters the same object that the
     * matching onViewCreated registered.
     */
    private lateinit var userInfoSubscribe: UserInfoSubscription

    /**
     * Each dialog or placeholder is made once per fragment on first use and then reused; the
     * isAdded checks keep it from being added twice.
     */
    private val loadingDialog by lazy { LoadingDialog() }
    private val messageDialog by lazy { MessageDialog() }
    private val errorFragment by lazy { ErrorFragment() }
    private val noDataFragment by lazy { NoDataFragment() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The view is built before subscribing, so the first build never comes from an event.
        buildView()
        userInfoSubscribe = UserInfoSubscription(this)
        if (registerUserLoginEvent()) {
            EventBus.default.register(userInfoSubscribe)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Must return the same value as in onViewCreated, or this unregister call will not match a
        // registration.
        if (registerUserLoginEvent()) {
            EventBus.default.unregister(userInfoSubscribe)
        }
    }

    @CallSuper
    open fun registerUserLoginEvent() = false

    class UserInfoSubscription(private val fragment: BaseFragment) : Subscription<UserUpdateEvent>(mode = Mode.standard) {
        override fun handleMessage(event: UserUpdateEvent) {
            // Each event rebuilds the whole view through the same buildView used at creation.
            fragment.buildView()
        }
    }

    abstract fun buildView()

    fun showLoading(show: Boolean) {
        if (activity is BaseActivity) {
            (activity as BaseActivity).showLoading(show)
        } else privateShowLoading(show)
    }

    private fun privateShowLoading(show: Boolean) {
        loadingDialog.isCancelable = false
        if (show) {
            Handler(Looper.getMainLooper()).post { activity?.let {
                if (!loadingDialog.isAdded && !it.isFinishing) {
                    fragmentManager?.let {
                        val beginTransaction = it.beginTransaction()
                        beginTransaction.add(loadingDialog, "loadingDialog")
                        beginTransaction.commitNowAllowingStateLoss()
                    }
                }
            } }
        } else {
            // Hiding waits 500 ms, so a show followed at once by a hide still lets the posted add
            // commit before the dismiss runs.
            Handler(Looper.getMainLooper()).postDelayed({
                if (loadingDialog.isAdded) {
                    loadingDialog.dismissAllowingStateLoss()
                }
            }, 500)
        }
    }

    fun showMessage(title: String, content: String?) {
        if (activity is BaseActivity) {
            (activity as BaseActivity).showMessage(title, content)
        } else privateShowMessage(title, content)
    }

    private fun privateShowMessage(title: String, content: String?) {
        messageDialog.isCancelable = false
        messageDialog.setTitle(title)
        // A null content leaves whatever the reused dialog showed last.
        content?.let {
            messageDialog.setContent(it)
        }

        Handler(Looper.getMainLooper()).post { activity?.let {
            if (!messageDialog.isAdded && !it.isFinishing) {
                fragmentManager?.let {
                    val beginTransaction = it.beginTransaction()
                    beginTransaction.add(messageDialog, "messageDialog")
                    beginTransaction.commitNowAllowingStateLoss()
                }
            }
        } }
    }

    fun showNoData(show: Boolean, @IdRes resId: Int = 0, title: String? = null, subTitle: String? = null) {
        Handler(Looper.getMainLooper()).post { activity?.let {
            if (it.isFinishing)
                return@post
            if (show) {
                // A null title or subtitle keeps the value set by an earlier call, since the
                // fragment is reused.
                title?.let {
                    noDataFragment.setTitle(it)
                }

                subTitle?.let {
                    noDataFragment.setSubTitle(it)
                }

                if (!noDataFragment.isAdded) {
                    fragmentManager?.let {
                        val beginTransaction = it.beginTransaction()
                        // replace removes whatever else sits in the resId container before adding
                        // the placeholder.
                        beginTransaction.replace(resId, noDataFragment)
                        beginTransaction.commitNowAllowingStateLoss()
                    }
                }
            } else if (noDataFragment.isAdded) {
                // Hiding only removes the placeholder, and the container stays empty until other
                // content is added.
                fragmentManager?.let {
                    val beginTransaction = it.beginTransaction()
                    beginTransaction.remove(noDataFragment)
                    beginTransaction.commitNowAllowingStateLoss()
                }
            }
        } }
    }

    fun showError(show: Boolean, @IdRes resId: Int, block: ((ErrorFragment.ErrorRetryBlock?) -> Unit)? = null) {
        Handler(Looper.getMainLooper()).post { activity?.let {
            if (it.isFinishing)
                return@post
            if (show) {
                // A null block keeps the retry block from an earlier call.
                block?.let { block ->
                    errorFragment.setBlock(block)
                }

                if (!errorFragment.isAdded) {
                    fragmentManager?.let {
                        val beginTransaction = it.beginTransaction()
                        beginTransaction.replace(resId, errorFragment)
                        beginTransaction.commitNowAllowingStateLoss()
                    }
                }
            } else {
                if (errorFragment.isAdded) {
                    fragmentManager?.let {
                        val beginTransaction = it.beginTransaction()
                        beginTransaction.remove(errorFragment)
                        beginTransaction.commitNowAllowingStateLoss()
                    }
                }
            }
        } }
    }

    /**
     * Parses the activity_params JSON extra on every call and returns null when there is no
     * activity, no extra, no parsed map or no such key.
     */
    protected fun getExtraByKey(key: String): Any? {
        activity?.let {
            it.intent.getStringExtra("activity_params")?.let {
                val map = SlothGson.fromJson(it, Map::class.java)
                map?.let {
                    if (it.containsKey(key)) {
                        return it[key]
                    }
                }
            }
        }

        return null
    }

    protected val widthPixels get() = MyApp.getInstance().getWidthPixels()
    fun dimen(resId: Int) = MyApp.getInstance().dimen(resId)
    fun color(resId: Int) = MyApp.getInstance().color(resId)
    fun string(resId: Int) = MyApp.getInstance().string(resId)

    /**
     * Returns a new random UUID string on each call unless overridden.
     */
    @CallSuper
    open fun getFragmentTag() = UUID.randomUUID().toString()
}
