/*
 * Fragment that shows a prebuilt error layout and runs a caller-supplied block when its retry
 * button is tapped. The view is inflated once, when the fragment object is constructed, from the
 * application context, and onCreateView just returns that same instance. Lifecycle overrides
 * forward each event to the Sensors Data fragment tracker.
 */
package com.cylelor.crm.mobile.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.cylelor.crm.mobile.MyApp
import com.cylelor.crm.mobile.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper

class ErrorFragment : Fragment() {

    /**
     * Inflated at construction, not in onCreateView, so setBlock can be called before the fragment
     * is attached; every onCreateView returns this one view.
     */
    private val rootView: View = LayoutInflater.from(MyApp.instance).inflate(R.layout.fragment_error, null)
    private val retryBtn: AppCompatTextView = rootView.findViewById<AppCompatTextView>(R.id.retry_btn)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        rootView.setOnClickListener {
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    /**
     * Replaces any earlier retry listener; the block runs with a fresh ErrorRetryBlock receiver
     * before the click is tracked.
     */
    fun setBlock(block: (ErrorRetryBlock.() -> Unit)) {
        retryBtn.setOnClickListener {
            block(ErrorRetryBlock())
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    class ErrorRetryBlock

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    override fun onPause() {
        super.onPause()
        FragmentTrackHelper.trackFragmentPause(this)
    }

    override fun onResume() {
        super.onResume()
        FragmentTrackHelper.trackFragmentResume(this)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }
}
