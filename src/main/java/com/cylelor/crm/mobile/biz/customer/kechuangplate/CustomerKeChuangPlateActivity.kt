/*
 * Shows a paged customer list under a grid of filter menus and drives it through a presenter that
 * calls back into the view methods below. onCreate wires the views, resets the shared searchDTO
 * and asks for filter data. showFilterData stores the menus and starts the first customer query,
 * whose results arrive through setSearchCustomerData and onQueryCustomDataComplete. Tapping a menu
 * opens a dropdown popup: single-choice items rebuild searchDTO.filter from every menu's choice,
 * while the multi-choice item hands searchDTO to a shared multi-filter panel. searchDTO is the
 * only mutable query state, and a nextPageIndex of -1 means no further page is requested.
 */
package com.cylelor.crm.mobile.biz.customer.kechuangplate

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.baseutils.BaseActivity
import com.cylelor.crm.mobile.biz.customer.kechuangplate.adapter.CustomerListCommonAdapter
import com.cylelor.crm.mobile.extensions.getHeightPixels
import com.cylelor.crm.mobile.extensions.getWidthPixels
import com.cylelor.crm.mobile.homepages.customer.CustomerSortRole
import com.cylelor.crm.mobile.homepages.customer.bean.CustomerSearchDTO
import com.cylelor.crm.mobile.homepages.customer.filter.CustomerFilterFactory
import com.cylelor.crm.mobile.homepages.customer.filter.adapter.AdapterFilter
import com.cylelor.crm.mobile.homepages.customer.filter.module.CustomerFilterModule
import com.cylelor.crm.mobile.homepages.customer.filter.view.CustomerFilterPopupWindow
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.networks.models.Batch
import com.cylelor.crm.mobile.networks.responses.RespCustomerIndex
import com.cylelor.crm.mobile.persistent.SavedUser
import com.cylelor.crm.mobile.utils.MarkUtil
import com.cylelor.crm.mobile.utils.RouterUtil
import com.cylelor.crm.mobile.utils.analysis.AnalyzeScene
import com.cylelor.crm.mobile.widget.MySwipeRefreshLayout
import com.calnonex.slothrestme.SlothGson
import java.net.URLEncoder

@AnalyzeScene("/modules/customer/kechuangplate")
class CustomerKeChuangPlateActivity : BaseActivity(), CustomerKeChuangPlateContract.View {
    /**
     * Assigned only in setPresenter. onCreate discards the presenter it builds, so every later
     * query depends on setPresenter having run by then; otherwise this lateinit access throws.
     */
    private lateinit var mPresenter: CustomerKeChuangPlateContract.Presenter
    private lateinit var popupWindow: CustomerFilterPopupWindow

    private val adapterFilter = AdapterFilter()
    /**
     * One query object shared by refresh, load-more, both filter paths and the error retry. Each
     * of them mutates it in place and passes this same instance to the presenter.
     */
    private val searchDTO = CustomerSearchDTO()
    private val adapterCustomer = CustomerListCommonAdapter()

    override fun setPresenter(presenter: CustomerKeChuangPlateContract.Presenter) {
        mPresenter = presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kechuang_plate)
        setTitle("科创板开发")
        CustomerKeChuangPlatePresenter(this)
        findViewById<FrameLayout>(R.id.customer_kechuang_back).setOnClickListener {
            finish()
        }

        // Pull-to-refresh clears every filter and restores the default sort before querying again;
        // the spinner is stopped later in onQueryCustomDataComplete.
        findViewById<MySwipeRefreshLayout>(R.id.refresh_kechuang).setOnRefreshListener {
            reset()
            mPresenter.queryCustomerData(this, searchDTO)
        }

        findViewById<AppCompatTextView>(R.id.tv_conditions).setOnClickListener {
            RouterUtil.go(RestConstants.notice())
        }
        findViewById<AppCompatTextView>(R.id.tv_articles).setOnClickListener {
            RouterUtil.go(RestConstants.keChuangArticles())
        }
        //初始化分类栏目
        initFilter()
        //初始化列表
        initCustomerList()
        //初始化请求参数
        reset()

        //查询栏目数据
        mPresenter.queryFilterData(this)
    }

    /**
     * Clears the query and the menu selections, then reapplies the default sort key looked up by a
     * string resource. If the map has no entry for it, filter keeps whatever searchDTO.reset left.
     */
    private fun reset() {
        searchDTO.reset()
        adapterFilter.resetFilter()
        CustomerSortRole.keChuangSort[getString(R.string.customer_filter_ke_chuang_sort_rjzcjx)]?.let {
            searchDTO.filter = it
        }
    }

    private fun initCustomerList() {
        adapterCustomer.canLoadMore = true
        adapterCustomer.canShowFooter = true
        // Load-more requests only while nextPageIndex is positive. setSearchCustomerData sets it
        // to -1 on the last page, so scrolling past the end sends nothing.
        adapterCustomer.setOnLoadMore {
            if (searchDTO.nextPageIndex > 0) {
                mPresenter.queryCustomerData(this@CustomerKeChuangPlateActivity, searchDTO)
            }
        }
        findViewById<RecyclerView>(R.id.rv_kechuang_list).apply {
            layoutManager = LinearLayoutManager(this@CustomerKeChuangPlateActivity)
            adapter = adapterCustomer
        }
        // With a saved user, the mark frame gets a drawable carrying the account text, sized to
        // the full screen width and half the screen height.
        SavedUser.get()?.info?.let {
            findViewById<FrameLayout>(R.id.fl_kechuang_mark).apply {
                background = MarkUtil.getMarkTextBitmapDrawable(
                    this@CustomerKeChuangPlateActivity, it.account,
                    getWidthPixels(this@CustomerKeChuangPlateActivity),
                    getHeightPixels(this@CustomerKeChuangPlateActivity) / 2
                )
            }
        }
    }

    private fun initFilter() {
        findViewById<RecyclerView>(R.id.rv_kechuang_menu).apply {
            layoutManager = GridLayoutManager(this@CustomerKeChuangPlateActivity, 4)
            adapter = adapterFilter
        }
        popupWindow = CustomerFilterPopupWindow(this)
        // Lets the popup take the soft keyboard and resize for it, since the multi-filter panel
        // may hold input fields.
        popupWindow.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        popupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        // On a menu tap: scroll the list to the top, show the overlay views, fill the popup by
        // viewType (0 single, 1 multi), then drop it below the menu grid. Any other viewType shows
        // the popup with whatever content it already holds.
        adapterFilter.setListener {
            measureCustomer()
            findViewById<View>(R.id.view_mongolia).visibility = View.VISIBLE
            findViewById<View>(R.id.view_mongolia_bottom).visibility = View.VISIBLE
            when (item.viewType) {
                0 -> {
                    onSingleClick(item)
                }
                1 -> {
                    onMultiClick()
                }
            }
            popupWindow.showAsDropDown(findViewById<RecyclerView>(R.id.rv_kechuang_menu), 0, 0)

        }
        // On dismiss, hides the overlays and highlights the first viewType 1 menu when any
        // multi-filter field is set. For example, fzStart "1" alone makes isEmpty false, so select
        // becomes true.
        popupWindow.setOnDismissListener {
            findViewById<View>(R.id.view_mongolia).visibility = View.GONE
            findViewById<View>(R.id.view_mongolia_bottom).visibility = View.GONE
            val isEmpty = searchDTO.selectFilterDt.isEmpty() && searchDTO.selectFilterPh.isEmpty()
                    && searchDTO.fzStart.isEmpty() && searchDTO.fzEnd.isEmpty()
                    && searchDTO.otherStart.isEmpty() && searchDTO.otherEnd.isEmpty()
                    && searchDTO.serviceStart.isEmpty() && searchDTO.serviceEnd.isEmpty()
            adapterFilter.data.firstOrNull { item ->
                (item as CustomerFilterModule).viewType == 1
            }?.let {
                (it as CustomerFilterModule).select = !isEmpty
            }
            adapterFilter.notifyDataSetChanged()
        }
    }

    /**
     * 更多筛选
     */
    private fun onMultiClick() {
        // The first callback shows the loading indicator before querying and the second queries
        // without it; both close the popup afterwards.
        CustomerFilterFactory.showMultiFilter(
            popupWindow, this@CustomerKeChuangPlateActivity, searchDTO,
            findViewById<LinearLayout>(R.id.view_root), batch,
            {
                showLoading(true)
                mPresenter.queryCustomerData(this@CustomerKeChuangPlateActivity, this.searchDTO)
                popupWindow.dismiss()
            },
            {
                mPresenter.queryCustomerData(this@CustomerKeChuangPlateActivity, this.searchDTO)
                popupWindow.dismiss()
            })
    }

    private fun onSingleClick(item: CustomerFilterModule) {
        CustomerFilterFactory.showSingleFilter(
            popupWindow,
            this@CustomerKeChuangPlateActivity,
            item.map,
            item.title
        ) {
            // Acts only when the chosen title differs from the current one. Choosing hitTitle
            // clears the highlight and restores defaultTitle; any other choice becomes the title
            // and is highlighted.
            if (item.title != this.title) {
                item.title = this.title
                if (this.title == item.hitTitle) {
                    item.select = false
                    item.title = item.defaultTitle
                } else {
                    item.title = this.title
                    item.select = true
                }
                adapterFilter.notifyDataSetChanged()
                // If Batch.copy returns null, the safe calls skip both fields and bch becomes
                // null. reqContent is URL-encoded JSON of the chosen title's mapped value.
                val copy = Batch.copy(batch)
                copy?.eventId = item.tag
                copy?.reqContent = URLEncoder.encode(SlothGson.toJson(mapOf("title" to item.map[this.title])), "utf8")
                // A changed filter always restarts paging at page 1.
                searchDTO.nextPageIndex = 1
                searchDTO.bch = copy
                val sb = StringBuffer()
                // Joins the mapped values of every menu except the last, skipping menus whose
                // current title has no map entry. Values "a" and "b" give "a,b"; none gives "".
                // The result replaces the default sort key set in reset.
                for (i in 0 until adapterFilter.data.size - 1) {
                    if ((adapterFilter.data[i] as CustomerFilterModule).map[(adapterFilter.data[i] as CustomerFilterModule).title] != null) {
                        sb.append((adapterFilter.data[i] as CustomerFilterModule).map[(adapterFilter.data[i] as CustomerFilterModule).title])
                        sb.append(",")
                    }
                }
                val filter = if (sb.isEmpty()) "" else sb.substring(0, sb.length - 1)
                searchDTO.filter = filter
                showLoading(true)
                mPresenter.queryCustomerData(this@CustomerKeChuangPlateActivity, searchDTO)
            }
        }
    }

    /**
     * Clears the rows before showing the empty state, so stale results are not left behind it.
     */
    override fun showNoCustomData(flag: Boolean) {
        if (flag) {
            adapterCustomer.clear()
            showNoData(true, R.id.customer_no_data, null, "")
        } else {
            showNoData(false)
        }
    }

    override fun showMsg(string: String, message: String?) {
        showMessage(string, message)
    }

    override fun setSearchCustomerData(info: RespCustomerIndex.Customers) {
        val list = info.list
        // A null or empty page returns early, leaving the current rows and nextPageIndex
        // unchanged.
        if (list == null || list.isEmpty()) {
            return
        }
        // Takes the server's next page, then overrides it on the last page: nextPage 3 with
        // isLastPage true ends as -1, which stops load-more.
        searchDTO.nextPageIndex = info.nextPage
        adapterCustomer.setDataWithClear(info.list, info.isLastPage, info.isFirstPage)
        if (info.isLastPage) {
            searchDTO.nextPageIndex = -1
        }
    }

    override fun onQueryCustomDataComplete() {
        showLoading(false)
        // Runs after every query, successful or not.
        searchDTO.pageIndex = -1
        // Stops the refresh spinner 500 ms later on the main thread; the safe call tolerates a
        // missing view.
        Handler(Looper.getMainLooper()).postDelayed(
            {
                findViewById<MySwipeRefreshLayout>(R.id.refresh_kechuang)?.isRefreshing = false
            }, 500
        )
    }

    override fun showLoadingAction(flag: Boolean) {
        showLoading(flag)
    }

    override fun showErrorAction(flag: Boolean) {
        if (flag) {
            // Retry resends searchDTO unchanged, with the same filter and page.
            showError(flag, R.id.fl_root) {
                mPresenter.queryCustomerData(this@CustomerKeChuangPlateActivity, searchDTO)
            }
        }else{
            showError(false)
        }
    }

    override fun showFilterData(data: MutableList<CustomerFilterModule>) {
        // An empty menu list returns before any customer query, so nothing loads from this path.
        if (data.isEmpty()) {
            return
        }
        adapterFilter.data = data
        mPresenter.queryCustomerData(this, searchDTO)
    }

    /**
     * 列表未在顶部时滚回顶部
     */
    private fun measureCustomer() {
        // Scrolls only when the first visible row is past position 0. The cast matches the
        // LinearLayoutManager set in initCustomerList.
        if ((findViewById<RecyclerView>(R.id.rv_kechuang_list).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() > 0) {
            findViewById<RecyclerView>(R.id.rv_kechuang_list).scrollToPosition(0)
        }
    }
}
