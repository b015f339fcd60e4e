/*
 * Shows a swipeable two-page introduction in a ViewPager. The second page's start button writes 0
 * through MyPreference.setNewVersion and opens the native login module. onCreate inflates the
 * activity layout first, and loadData then builds both pages and attaches a PagerAdapter backed by
 * a fixed list of those two views.
 */
package com.cylelor.crm.mobile.features

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.baseutils.BaseActivity
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.persistent.MyPreference
import com.cylelor.crm.mobile.utils.RouterUtil
import com.cylelor.crm.mobile.utils.analysis.AnalyzeScene
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

@AnalyzeScene("/modules/cylelor/new/version")
class NewVersionActivity : BaseActivity() {

  override fun setStatusBarColor() {
    this.fullTheme(true)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_new_version)

    // loadData looks up the pager with findViewById, so it has to run after setContentView.
    loadData()
  }

  private fun loadData() {
    val _this = this
    val layout1 = LayoutInflater.from(_this).inflate(
      R.layout.view_new_version_page1,
      null
    )

    val layout3 = LayoutInflater.from(_this).inflate(
      R.layout.view_new_version_page3,
      null
    )
    // _this is the activity, so the route starts from it and the listener can reach the activity.
    layout3.findViewById<View>(R.id.new_version_start)
      .setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View) {
          MyPreference.setNewVersion(0)
          RouterUtil.go(RestConstants.nativeModuleURL("/modules/login"), _this)
          SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
      })

    val list = mutableListOf<View>()
    list.add(layout1)
    list.add(layout3)

    // The same two view objects are handed out for every position, so the adapter keeps no copies.
    val adapter: PagerAdapter = object : PagerAdapter() {
      override fun destroyItem(
        container: ViewGroup,
        position: Int,
        `object`: Any
      ) {
        // Removes the exact view that was added for this position, so a later instantiateItem can
        // add it again.
        container.removeView(list[position])
      }

      override fun getCount(): Int {
        return list.size
      }

      // The page view itself is returned as the key object, so isViewFromObject can compare by
      // identity.
      override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(list[position])
        return list[position]
      }

      override fun isViewFromObject(arg0: View, arg1: Any): Boolean {
        return arg0 === arg1
      }
    }

    val pager = findViewById<ViewPager>(R.id.new_version_pager)
    pager.adapter = adapter
  }
}
