/*
 * Shows a paged, filterable customer list for the small-amount category, acting as the View half
 * of SmallAmountContract. onCreate wires the menu, list and refresh, resets the filter state and
 * asks the presenter to build the filter menu. showFilterData then fills the menu and fires the
 * first query, and results come back through setSearchCustomerData and onQueryCustomDataComplete.
 * A single mutable searchDTO is shared by every path (refresh, load-more, single and multi
 * filters, error retry), and each path edits it before passing the same object to
 * queryCustomerData.
 */
package com.cylelor.dafang.biz.customer.smallamount

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.biz.customer.kechuangplate.adapter.CustomerListCommonAdapter
import com.cylelor.dafang.extensions.getHeightPixels
import com.cylelor.dafang.extensions.getWidthPixels
import com.cylelor.dafang.homepages.customer.CustomerSortRole
import com.cylelor.dafang.homepages.customer.bean.CustomerSearchDTO
import com.cylelor.dafang.homepages.customer.filter.CustomerFilterFactory
import com.cylelor.dafang.homepages.customer.filter.adapter.AdapterFilter
import com.cylelor.dafang.homepages.customer.filter.module.CustomerFilterModule
import com.cylelor.dafang.homepages.customer.filter.module.MultiFilterModule
import com.cylelor.dafang.homepages.customer.filter.view.CustomerFilterPopupWindow
import com.cylelor.dafang.networks.models.Batch
import com.cylelor.dafang.networks.responses.RespCustomerIndex
import com.cylelor.dafang.persistent.SavedUser
import com.cylelor.dafang.utils.MarkUtil
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.analysis.AnalyzeScene
import com.cylelor.dafang.widget.MySwipeRefreshLayout
import com.calnonex.slothrestme.SlothGson
import java.net.URLEncoder

/**
 * Registered with ARouter under the small-amount route so other screens can open it by path.
 */
@Route(path = RouterUtil.ROUTER_ACTIVITY_CUSTOMER_SMALL_AMOUNT)
@AnalyzeScene("/modules/customer/smallamount")
class SmallAmountActivity : BaseActivity(), SmallAmountContract.View {
    /**
     * Assigned only in setPresenter, so the SmallAmountPresenter constructor in onCreate must call
     * setPresenter before buildFilter runs, or this lateinit access throws.
     */
    private lateinit var mPresenter: SmallAmountContract.Presenter
    /**
     * Backs the four-column filter chip menu; its data is the list of CustomerFilterModule chips
     * set by showFilterData.
     */
    private val adapterFilter = AdapterFilter()
    private val adapter = CustomerListCommonAdapter()
    /**
     * One popup shared by the single-choice and multi-filter panels; the chosen panel is put into
     * it before it is shown.
     */
    private lateinit var popupWindow: CustomerFilterPopupWindow
    /**
     * Date-range modules for the multi-filter panel, replaced in place by showFilterData and
     * cleared by resetFilter.
     */
    private val menuCheckBox = mutableListOf<MultiFilterModule>()

    /**
     * The one request object sent with every query; the paging fields and filters live here across
     * calls.
     */
    private val searchDTO = CustomerSearchDTO()

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SmallAmountPresenter(this)
        popupWindow = CustomerFilterPopupWindow(this)
        setContentView(R.layout.activity_customer_small_amount)
        this.findViewById<AppCompatTextView>(R.id.small_amount_title).apply {
            text = "小额"
        }
        this.findViewById<FrameLayout>(R.id.small_amount_back).apply {
            setOnClickListener { finish() }
        }
        this.findViewById<MySwipeRefreshLayout>(R.id.refresh_small_amount).apply {
            // Pull-to-refresh drops all chosen filters and restarts from page 0 with page 1 queued
            // next.
            setOnRefreshListener {
                resetFilter()
                searchDTO.pageIndex = 0
                searchDTO.nextPageIndex = 1
                mPresenter.queryCustomerData(this@SmallAmountActivity, searchDTO)
            }
        }
        initMenu()
        initList()
        resetFilter()
        searchDTO.pageIndex = 0
        searchDTO.nextPageIndex = 1
        // No query is sent here; the first request goes out from showFilterData once the menu
        // exists.
        mPresenter.buildFilter(this)
    }

    /**
     * Clears chip state, the request and every multi module's selections and dates, then reapplies
     * the default sort.
     */
    private fun resetFilter() {
        adapterFilter.resetFilter()
        searchDTO.reset()
        menuCheckBox.forEach {
            it.select.clear()
            it.start = ""
            it.end = ""
        }
        // If the sort map has no entry for this string key, filter keeps whatever
        // searchDTO.reset() left.
        CustomerSortRole.smallAmountSort[getString(R.string.customer_filter_small_amount_sort_cwxerqpx)]?.let {
            searchDTO.filter = it
        }
    }

    private fun initList() {
        adapter.canLoadMore = true
        adapter.canShowFooter = true
        // nextPageIndex drops to -1 after the last page, so further scroll-to-end events send
        // nothing.
        adapter.onLoadMore = {
            if (searchDTO.nextPageIndex > 0) {
                mPresenter.queryCustomerData(this@SmallAmountActivity, searchDTO)
            }
        }
        this.findViewById<RecyclerView>(R.id.rv_customer_list).apply {
            layoutManager = LinearLayoutManager(this@SmallAmountActivity)
        }
        this.findViewById<RecyclerView>(R.id.rv_customer_list).adapter = this.adapter
        // Draws a watermark of the signed-in account over the list area, full screen width by half
        // screen height; skipped when no saved user info exists.
        SavedUser.get()?.info?.let {
            this.findViewById<FrameLayout>(R.id.fl_small_amount_mark).apply {
                background = MarkUtil.getMarkTextBitmapDrawable(
                    this@SmallAmountActivity,
                    it.account,
                    getWidthPixels(this@SmallAmountActivity),
                    getHeightPixels(this@SmallAmountActivity) / 2
                )
            }
        }
    }

    private fun initMenu() {
        this.findViewById<RecyclerView>(R.id.rv_small_amount_menu).apply {
            layoutManager = GridLayoutManager(this@SmallAmountActivity, 4)
        }
        this.findViewById<RecyclerView>(R.id.rv_small_amount_menu).adapter = this.adapterFilter
        adapterFilter.setListener {
            // Brings the list back to the top before a filter panel opens, so the new results are
            // seen from the first row.
            measureCustomer()
            // Dims the content behind the popup; the dismiss listener hides it again.
            findViewById<View>(R.id.view_mongolia).isVisible = true
            // viewType 0 is a single-choice chip and 1 is the multi-filter chip; any other type
            // still shows the overlay and popup with no panel set up here.
            when (item.viewType) {
                0 -> {
                    onSingleClick(item)
                }
                1 -> {
                    onMultiClick()
                }
                else -> {
                }
            }
            popupWindow.showAsDropDown(findViewById<RecyclerView>(R.id.rv_small_amount_menu), 0, 0)
        }
        // Lets fields inside the popup take the soft keyboard, with the window resizing around it.
        popupWindow.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        popupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        popupWindow.setOnDismissListener {
            findViewById<View>(R.id.view_mongolia).isGone = true
            // The multi-filter chip stays highlighted while any date range is set
            val empty = searchDTO.opDateStart.isEmpty() &&
                    searchDTO.opDateEnd.isEmpty() &&
                    searchDTO.actDateStart.isEmpty() &&
                    searchDTO.actDateEnd.isEmpty() &&
                    searchDTO.traDateStart.isEmpty() &&
                    searchDTO.traDateEnd.isEmpty()
            // Only the multi-filter chip's highlight is recomputed here; single chips set their
            // own state when chosen.
            val multiModule = adapterFilter.data.find { it.viewType == 1 }
            multiModule?.isSelect = !empty
            adapterFilter.notifyDataSetChanged()
        }
    }

    /**
     * title and batch inside the callback come from the factory's lambda receiver, not from this
     * class.
     */
    private fun onSingleClick(item: CustomerFilterModule) {
        CustomerFilterFactory.showSingleFilter(popupWindow, this, item.map, item.title) {
            // Choosing the option already shown does nothing, so no repeat query is sent.
            if (item.title != title) {
                item.title = title
                // Picking the option equal to hitTitle clears the chip back to defaultTitle and
                // unhighlights it.
                if (title == item.hitTitle) {
                    item.isSelect = false
                    item.title = item.defaultTitle
                } else {
                    item.title = title
                    item.isSelect = true
                }
                adapterFilter.notifyDataSetChanged()
                val mBatch = Batch.copy(batch)
                mBatch?.eventId = item.tag
                // The logged content is the map value of the chosen option, JSON-encoded and then
                // URL-encoded as UTF-8.
                mBatch?.reqContent = URLEncoder.encode(
                    SlothGson.toJson(
                        mapOf(
                            "title" to item.map[title]
                        )
                    ), "utf8"
                )
                // Filter changes keep nextPageIndex at 1 so paging restarts from the first page.
                searchDTO.pageIndex = -1
                searchDTO.nextPageIndex = 1
                searchDTO.bch = mBatch
                val sb = StringBuffer()
                // Rebuilds the whole filter from the current title of every chip except the last
                // entry; each chip whose title maps to a value adds that value and a trailing
                // comma, e.g. two mapped chips give "A,B,". This replaces any default sort set by
                // resetFilter unless a chip supplies it.
                for (i in 0 until adapterFilter.data.size - 1) {
                    if (adapterFilter.data[i].map[adapterFilter.data[i].title] != null) {
                        sb.append(adapterFilter.data[i].map[adapterFilter.data[i].title])
                        sb.append(",")
                    }
                }
                searchDTO.filter = sb.toString()
                mPresenter.queryCustomerData(this@SmallAmountActivity, searchDTO)

            }
        }
    }

    private fun onMultiClick() {
        // The first callback applies chosen date ranges and the second clears them; both re-query
        // from page 1.
        CustomerFilterFactory.showMulti(this, popupWindow, findViewById<LinearLayout>(R.id.view_root), this.menuCheckBox, {
            // Entries are matched to the three date pairs by their localized titles; unmatched
            // titles are ignored, and pairs absent from result keep their earlier values.
            result.forEach {
                if (it.title == getString(R.string.customer_filter_small_amount_open_acount_date)) {
                    searchDTO.opDateStart = it.start
                    searchDTO.opDateEnd = it.end
                } else if (it.title == getString(R.string.customer_filter_small_amount_be_small_date)) {
                    searchDTO.actDateStart = it.start
                    searchDTO.actDateEnd = it.end
                } else if (it.title == getString(R.string.customer_filter_small_amount_standard_date)) {
                    searchDTO.traDateStart = it.start
                    searchDTO.traDateEnd = it.end
                }
            }
            searchDTO.pageIndex = -1
            searchDTO.nextPageIndex = 1
            searchDTO.bch = Batch.copy(batch)
            searchDTO.bch?.eventId = "customerFiltration"
            // All six date bounds are logged, including empty ones.
            searchDTO.bch?.reqContent = URLEncoder.encode(SlothGson.toJson(mutableMapOf<String, String>().also { map ->
                map["opDateStart"] = searchDTO.opDateStart
                map["opDateEnd"] = searchDTO.opDateEnd
                map["actDateStart"] = searchDTO.actDateStart
                map["actDateEnd"] = searchDTO.actDateEnd
                map["traDateStart"] = searchDTO.traDateStart
                map["traDateEnd"] = searchDTO.traDateEnd
            }), "utf8")

            mPresenter.queryCustomerData(this@SmallAmountActivity, searchDTO)
        }, {
            // Clearing resets only the date bounds; the single-chip filter string stays as it was.
            searchDTO.bch = Batch.copy(batch)
            searchDTO.bch?.eventId = "customerFiltration"
            searchDTO.bch?.reqContent = URLEncoder.encode(SlothGson.toJson(mapOf("filtration" to "clear")), "utf8")
            searchDTO.opDateStart = ""
            searchDTO.opDateEnd = ""
            searchDTO.actDateStart = ""
            searchDTO.actDateEnd = ""
            searchDTO.traDateStart = ""
            searchDTO.traDateEnd = ""
            searchDTO.pageIndex = -1
            searchDTO.nextPageIndex = 1
            mPresenter.queryCustomerData(this@SmallAmountActivity, searchDTO)
        })
    }

    override fun setPresenter(presenter: SmallAmountContract.Presenter) {
        this.mPresenter = presenter
    }

    /**
     * menuCheckBox is refilled in place rather than reassigned, as it is a val shared with
     * resetFilter and showMulti.
     */
    override fun showFilterData(data: List<CustomerFilterModule>, multi: List<MultiFilterModule>) {
        this.menuCheckBox.apply {
            clear()
            addAll(multi)
        }
        adapterFilter.setData(data)
        // The first data request, sent only once the filter menu has been built.
        mPresenter.queryCustomerData(this, searchDTO)
    }

    override fun showNoCustomData(show: Boolean) {
        if (show) {
            // Old rows are dropped so the empty-state view in customer_no_data is not shown over
            // stale results.
            adapter.clear()
            this.showNoData(true, R.id.customer_no_data, null, "")
        } else {
            this.showNoData(false)
        }
    }

    override fun showMsg(string: String, message: String?) {
        this.showMessage(string, message)
    }

    override fun setSearchCustomerData(info: RespCustomerIndex.Customers) {
        // A null or empty page returns early, leaving the current rows and nextPageIndex
        // untouched.
        if (info.list.isNullOrEmpty()) {
            return
        }
        // Example: nextPage 3 with isLastPage false makes the next load-more send page 3.
        searchDTO.nextPageIndex = info.nextPage
        for (item in info.list) {
            item.isSmall = true
        }
        adapter.setDataWithClear(info.list, info.isLastPage, info.isFirstPage)
        if (info.isLastPage) {
            // Marks the end of paging, which stops onLoadMore from querying again.
            searchDTO.nextPageIndex = -1
        }
    }

    /**
     * pageIndex -1 after every reply, so later load-more requests are driven by nextPageIndex
     * alone.
     */
    override fun onQueryCustomDataComplete() {
        this.showLoading(false)
        searchDTO.pageIndex = -1
        // The refresh spinner stops 500 ms later on the main thread; the safe call skips it if the
        // view is no longer found.
        Handler(Looper.getMainLooper()).postDelayed({
            findViewById<MySwipeRefreshLayout>(R.id.refresh_small_amount)?.isRefreshing = false
        }, 500)
    }

    override fun showLoadingAction(action: Boolean) {
        this.showLoading(action)
    }

    override fun showErrorAction(action: Boolean) {
        if (action) {
            // The retry action resends the current searchDTO unchanged.
            this.showError(action, R.id.fl_small_amount) {
                mPresenter.queryCustomerData(this@SmallAmountActivity, searchDTO)
            }
        } else {
            this.showError(false)
        }
    }

    private fun measureCustomer() {
        // The cast holds because initList gives this list a LinearLayoutManager; the list is
        // scrolled only when it is not already at the top.
        if ((this.findViewById<RecyclerView>(R.id.rv_customer_list).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() > 0) {
            this.findViewById<RecyclerView>(R.id.rv_customer_list).scrollToPosition(0)
        }
    }

}
