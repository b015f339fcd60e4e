/*
 * Shows a swipeable two-page welcome screen whose last page has a start button that sets the
 * new-version preference to 0 and routes to the login module. loadData inflates both pages once
 * and keeps them in a list. An anonymous PagerAdapter adds and removes those same View instances
 * as the ViewPager asks. The list therefore fixes both the page count and the page order.
 */
package com.cylelor.dafang.features

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.persistent.MyPreference
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.analysis.AnalyzeScene

@Route(path = RouterUtil.ROUTER_ACTIVITY_NEW_VERSION)
@AnalyzeScene("/modules/cylelor/new/version")
class NewVersionActivity : BaseActivity() {

    override fun setStatusBarColor() {
        fullTheme(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_version)
        // loadData looks up the pager by id, so it must run after setContentView has set this
        // layout.
        this.loadData()
    }

    private fun loadData() {
        // 创建欢迎页面对应的view
        val page1 = LayoutInflater.from(this).inflate(R.layout.view_new_version_page1, null)
        val page3 = LayoutInflater.from(this).inflate(R.layout.view_new_version_page3, null)
        val startButton: View = page3.findViewById(R.id.new_version_start)
        startButton.setOnClickListener {
            // The flag is written before routing, so it is already 0 by the time the login module
            // is started.
            MyPreference.isNewVersion = 0
            RouterUtil.go(RestConstants.nativeModuleURL("/modules/login"), this)
        }
        // 添加进pager中
        val pageList: MutableList<View> = ArrayList()
        pageList.add(page1)
        pageList.add(page3)

        val pagerAdapter: PagerAdapter = object : PagerAdapter() {
            override fun getCount(): Int {
                return pageList.size
            }

            // The same View is added again when the page comes back, so it must be removed here;
            // ViewGroup.addView throws if the child still has a parent.
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(pageList[position])
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                container.addView(pageList[position])
                // The page View itself is the key, which is why isViewFromObject below can match
                // by identity.
                return pageList[position]
            }

            override fun isViewFromObject(pageView: View, key: Any): Boolean {
                return pageView === key
            }
        }
        val newVersionPager = findViewById<ViewPager>(R.id.new_version_pager)
        newVersionPager.adapter = pagerAdapter
    }
}
