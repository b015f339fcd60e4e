/*
 * Shows a paged list of customers matching a filter taken from the launch extras, and lets the
 * user switch between two relation types and pick a sort order. Each tab click, sort choice and
 * pull-to-refresh resets page to 1 and asks the presenter for a fresh query. Scrolling to the
 * footer instead asks for the current page as a load-more. The presenter calls back into showData,
 * which advances page and canLoadMore, so the paging state lives in the activity. The presenter
 * must be built in onCreate before any query, because its constructor is what fills mPresenter.
 */
package com.cylelor.dafang.biz.customer.customerselect

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupMenu

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.extensions.color
import com.cylelor.dafang.extensions.getHeightPixels
import com.cylelor.dafang.extensions.getWidthPixels
import com.cylelor.dafang.homepages.customer.adapter.AdapterCustomer
import com.cylelor.dafang.networks.models.CustomerItem
import com.cylelor.dafang.persistent.SavedUser
import com.cylelor.dafang.utils.MarkUtil
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.analysis.AnalyzeScene
import com.cylelor.dafang.widget.MySwipeRefreshLayout

@Route(path = RouterUtil.ROUTER_ACTIVITY_CUSTOMER_RAPID_SCREEN)
@AnalyzeScene("/modules/customer/rapidScreen")
class CustomerSelectActivity : BaseActivity(), CustomerSelectContract.View {

    companion object {
        /**
         * Values sent as the relationType parameter; type holds one of them and starts as SERVICE.
         */
        const val MANAGER = "broker"
        const val SERVICE = "pkg"
    }

    private lateinit var popMenu: PopupMenu
    private lateinit var mPresenter: CustomerSelectContract.Presenter
    private val adapter = AdapterCustomer()
    /**
     * Sent as keyWords; the literal string "null" stays unless the launch extras hold a String
     * under "filterStr".
     */
    private var filter = "null"
    private var sort = "all_asset"
    /**
     * Cleared by showData once a page reports being the last, after which footer load-more
     * requests are ignored.
     */
    private var canLoadMore = true
    /**
     * Next page to request: reset to 1 by every fresh query and raised by showData only when more
     * pages remain.
     */
    private var page = 1
    private var type = SERVICE

    override fun setPresenter(presenter: CustomerSelectContract.Presenter) {
        mPresenter = presenter
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_select)
        // The presenter's constructor calls setPresenter(this), which is what initialises
        // mPresenter before the query at the end of onCreate.
        CustomerSelectPresenter(this)
        val title: Any? = getExtraByKey("name")
        title?.let {
            if (title is String) {
                val titleView = findViewById<AppCompatTextView>(R.id.customer_select_title)
                titleView.text = title
            }
        }
        val filterString = getExtraByKey("filterStr")
        filterString?.let {
            if (filterString is String) {
                filter = filterString
            }
        }
        initView()
        initList()
        initPopMenu()
        mPresenter.queryData(filter, sort, type, page, false)
    }

    private fun initView() {
        findViewById<LinearLayout>(R.id.ll_service).setOnClickListener {
            findViewById<AppCompatTextView>(R.id.tv_service).setTextColor(color(this, R.color.color_FF4F25))
            findViewById<AppCompatTextView>(R.id.tv_manage).setTextColor(color(this, R.color.color_333333))
            findViewById<View>(R.id.line_service).visibility = View.VISIBLE
            findViewById<View>(R.id.line_manage).visibility = View.INVISIBLE
            type = SERVICE
            // Switching tab starts over from page 1; the text colours and the visible underline
            // mark the active tab.
            page = 1
            mPresenter.queryData(filter, sort, type, page, false)
        }
        findViewById<LinearLayout>(R.id.ll_manage).setOnClickListener {
            findViewById<AppCompatTextView>(R.id.tv_service).setTextColor(color(this, R.color.color_333333))
            findViewById<AppCompatTextView>(R.id.tv_manage).setTextColor(color(this, R.color.color_FF4F25))
            findViewById<View>(R.id.line_service).visibility = View.INVISIBLE
            findViewById<View>(R.id.line_manage).visibility = View.VISIBLE
            type = MANAGER
            page = 1
            mPresenter.queryData(filter, sort, type, page, false)
        }
        findViewById<AppCompatTextView>(R.id.customer_select_sort).setOnClickListener {
            // popMenu is lateinit; initPopMenu sets it during onCreate, before any click can reach
            // here.
            popMenu.show()
        }
        findViewById<FrameLayout>(R.id.customer_select_back).setOnClickListener {
            finish()
        }
        findViewById<MySwipeRefreshLayout>(R.id.customer_refresh).setOnRefreshListener {
            page = 1
            mPresenter.queryData(filter, sort, type, page, false)
        }
    }


    private fun initList() {
        val rvReportList = findViewById<RecyclerView>(R.id.rv_customer_select_data)
        rvReportList.adapter = adapter
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_customer_select_data).layoutManager = layoutManager
        adapter.setCanShowFooter(true)
        adapter.setCanLoadMore(true)
        adapter.onLoadMore = {
            if (canLoadMore) {
                // Load-more requests the current page, which showData has already advanced; for
                // example, after page 1 returns with more to come, this asks for page 2.
                mPresenter.queryData(filter, sort, type, page, true)
            }
        }
        // Watermark the list background with the logged-in account
        val user = SavedUser.get()
        // The watermark is drawn only when a saved user with info exists; the drawable spans the
        // screen width and half the screen height.
        user?.info?.let {
            findViewById<FrameLayout>(R.id.fl_customer_select).background = MarkUtil.getMarkTextBitmapDrawable(this, it.account, getWidthPixels(this), getHeightPixels(this) / 2)
        }
    }

    private fun initPopMenu() {
        popMenu = PopupMenu(this, findViewById(R.id.customer_select_sort))
        popMenu.inflate(R.menu.menu_customer_select_sort)
        popMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.item_sort_fzzcjx -> sort = "all_asset"
                    R.id.item_sort_zjfwjx -> sort = "last_service_date"
                    R.id.item_sort_zjhfjx -> sort = "last_visit_date"
                    R.id.item_sort_zjjyjx -> sort = "last_trade_date"
                    R.id.item_sort_zwzcjx -> sort = "last20day_othr_market"
                }
                // Any menu item, even one not matched above, restarts from page 1 with the current
                // sort; returning false leaves the click not marked as consumed.
                page = 1
                mPresenter.queryData(filter, sort, type, page, false)
                return false
            }
        })
    }


    override fun showData(data: List<CustomerItem>, isLastPage: Boolean, isLoadMore: Boolean) {
        // Example: page 1 arrives with isLastPage false, so page becomes 2 and canLoadMore stays
        // true; a last page leaves page unchanged and stops further load-more.
        if (!isLastPage) page++
        canLoadMore = !isLastPage
        // The third argument is true for a fresh query and false for an appended page.
        adapter.setDataWithClear(data, isLastPage, !isLoadMore)
    }

    override fun showLoadingAction(action: Boolean) {
        showLoading(action)
    }

    override fun showNoCustomerData(action: Boolean) {
        if (action) {
            showNoData(true, R.id.customer_service_no_data, "", "暂无记录")
        }else{
            showNoData(false)
        }
    }

    override fun onLoadComplete() {
        showLoading(false)
        // The swipe indicator is stopped 500 ms later on the main thread; the safe call skips it
        // if the view lookup returns null.
        Handler(Looper.getMainLooper()).postDelayed({
            findViewById<MySwipeRefreshLayout>(R.id.customer_refresh)?.isRefreshing = false
        }, 500)
    }

}
