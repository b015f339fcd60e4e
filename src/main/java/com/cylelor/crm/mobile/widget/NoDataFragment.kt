/*
 * A placeholder fragment for an empty state that shows a title and a subtitle. Its view is
 * inflated when the fragment is constructed, using the application context instead of the inflater
 * given to onCreateView. Because of this, the title and subtitle views exist, and setTitle and
 * setSubTitle work, before the fragment is attached. onCreateView hands back that same view
 * instance each time.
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

class NoDataFragment : Fragment() {
    /**
     * Inflated with a null parent, so the layout params on the XML root are not applied. It uses
     * the application's theme, not the activity's.
     */
    private val rootView = LayoutInflater.from(MyApp.getInstance()).inflate(R.layout.fragment_no_data, null)
    /**
     * Public vars; if another view is assigned here, setTitle writes to that view instead.
     */
    var title: AppCompatTextView = rootView.findViewById(R.id.fragment_nodata_title)
    var subtitle: AppCompatTextView = rootView.findViewById(R.id.fragment_nodata_subtitle)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Swallow clicks on the placeholder
        rootView.setOnClickListener { v -> SensorsDataAutoTrackHelper.trackViewOnClick(v) }
        // Reports view creation to the analytics helper.
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    /**
     * Can be called right after construction, since the view already exists.
     */
    fun setTitle(title: String) {
        this.title.text = title
    }

    fun setSubTitle(title: String) {
        this.subtitle.text = title
    }

    /**
     * This and the overrides below report lifecycle events to the analytics helper.
     */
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
