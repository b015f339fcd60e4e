/*
 * Shows a paged customer list that can be narrowed by a grid of filter tabs. Each tab opens one
 * shared popup, and the choices made there are written into a single CustomerSearchDTO that is
 * sent on every customer query. On create, filter data is requested first, and showFilterData then
 * starts the first customer query. Results return through setSearchCustomerData and
 * onQueryCustomDataComplete. Pull-to-refresh resets the DTO and the filters before querying, and
 * load-more asks for the next page only while nextPageIndex is positive.
 */
package com.cylelor.dafang.biz.customer.kechuangplate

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
import com.cylelor.dafang.homepages.customer.filter.view.CustomerFilterPopupWindow
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.models.Batch
import com.cylelor.dafang.networks.responses.RespCustomerIndex
import com.cylelor.dafang.persistent.SavedUser
import com.cylelor.dafang.utils.MarkUtil
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.analysis.AnalyzeScene
import com.cylelor.dafang.widget.MySwipeRefreshLayout
import com.calnonex.slothrestme.SlothGson
import java.net.URLEncoder

@Route(path = RouterUtil.ROUTER_ACTIVITY_CUSTOMER_KE_CHUANG_PLATE)
@AnalyzeScene("/modules/customer/kechuangplate")
class CustomerKeChuangPlateActivity : BaseActivity(), CustomerKeChuangPlateContract.View {
    /**
     * This is the only assignment of the lateinit mPresenter, so it must run before the first
     * query in onCreate, or that query throws UninitializedPropertyAccessException.
     */
    override fun setPresenter(presenter: CustomerKeChuangPlateContract.Presenter) {
        this.mPresenter = presenter
    }

    private val adapterFilter: AdapterFilter = AdapterFilter()
    /**
     * Holds the query state shared by refresh, load-more, both popups and the error retry. Every
     * query sends this same object, so a change made by one path is seen by the next query from
     * any other path.
     */
    private val searchDTO = CustomerSearchDTO()

    private lateinit var popupWindow: CustomerFilterPopupWindow

    private val adapterCustomer = CustomerListCommonAdapter()
    private lateinit var mPresenter: CustomerKeChuangPlateContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_kechuang_plate)
        // The new presenter is not stored here; mPresenter is filled only when setPresenter is
        // called.
        CustomerKeChuangPlatePresenter(this)
        findViewById<FrameLayout>(R.id.customer_kechuang_back).setOnClickListener { finish() }
        // Calling reset first makes a refresh start from the default sort and cleared filters, not
        // from the current selection.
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
        initFilter()
        initCustomerList()
        // Resetting before the filter request puts the default sort filter into the DTO before
        // showFilterData starts the first query.
        reset()
        mPresenter.queryFilterData(this)
    }

    private fun reset() {
        searchDTO.reset()
        adapterFilter.resetFilter()
        // If the sort map has no entry for this string, the filter keeps whatever value
        // searchDTO.reset left.
        CustomerSortRole.keChuangSort[getString(R.string.customer_filter_ke_chuang_sort_rjzcjx)]?.let {
            searchDTO.filter = it
        }
    }

    private fun initCustomerList() {
        adapterCustomer.apply {
            setCanLoadMore(true)
            setCanShowFooter(true)
            setOnLoadMore {
                // setSearchCustomerData sets nextPageIndex to -1 on the last page, so scrolling
                // further sends no more requests.
                if (searchDTO.nextPageIndex > 0) {
                    mPresenter.queryCustomerData(this@CustomerKeChuangPlateActivity, searchDTO)
                }
            }
        }.also {
            findViewById<RecyclerView>(R.id.rv_kechuang_list).apply {
                layoutManager = LinearLayoutManager(this@CustomerKeChuangPlateActivity)
                adapter = it
            }

        }
        // Draws the saved account as a watermark background at full screen width and half screen
        // height. It is skipped when there is no saved user or no user info.
        SavedUser.get()?.run {
            info?.run {
                findViewById<FrameLayout>(R.id.fl_kechuang_mark).apply {
                    background = MarkUtil.getMarkTextBitmapDrawable(this@CustomerKeChuangPlateActivity, account, this@CustomerKeChuangPlateActivity.getWidthPixels(), this@CustomerKeChuangPlateActivity.getHeightPixels() / 2)
                }
            }
        }
    }

    private fun initFilter() {
        findViewById<RecyclerView>(R.id.rv_kechuang_menu).apply {
            layoutManager = GridLayoutManager(this@CustomerKeChuangPlateActivity, 4)
            adapter = adapterFilter
        }.also {
            popupWindow = CustomerFilterPopupWindow(this).apply {
                inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
                softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            }
        }
        // On every tab click, the list scrolls to the top and the two overlay views are shown. The
        // popup is then filled by viewType, 0 for single choice and 1 for the multi-filter, and
        // shown under the tab grid. Any other viewType shows the popup with its previous content.
        adapterFilter.setListener {
            measureCustomer()
            findViewById<View>(R.id.view_mongolia).visibility = View.VISIBLE
            findViewById<View>(R.id.view_mongolia_bottom).visibility = View.VISIBLE
            when (item.viewType) {
                0->{
                    onSingleClick(item)
                }
                1->{
                    onMultiClick()
                }
            }

            popupWindow.showAsDropDown(findViewById<RecyclerView>(R.id.rv_kechuang_menu), 0, 0)
        }
        popupWindow.setOnDismissListener {
            findViewById<View>(R.id.view_mongolia).visibility = View.GONE
            findViewById<View>(R.id.view_mongolia_bottom).visibility = View.GONE
            // The multi-filter tab stays highlighted while any of its conditions is set
            val b = searchDTO.selectFilterDt.isEmpty()
                    && searchDTO.selectFilterPh.isEmpty()
                    && searchDTO.fzStart.isEmpty()
                    && searchDTO.fzEnd.isEmpty()
                    && searchDTO.otherStart.isEmpty()
                    && searchDTO.otherEnd.isEmpty()
                    && searchDTO.serviceStart.isEmpty()
                    && searchDTO.serviceEnd.isEmpty()
            // Only the first tab with viewType 1 is updated; if there is no such tab, the
            // highlight state does not change.
            adapterFilter.data.firstOrNull { it.viewType == 1 }?.apply {
                isSelect = !b
            }
            adapterFilter.notifyDataSetChanged()
        }
    }

    private fun onMultiClick() {
        // Both callbacks query with the current DTO and close the popup, but only the first turns
        // on the loading indicator before it queries.
        CustomerFilterFactory.showMultiFilter(popupWindow, this, searchDTO, findViewById<LinearLayout>(R.id.view_root), batch ,{
            showLoading(true)
            mPresenter.queryCustomerData(this@CustomerKeChuangPlateActivity, this.searchDTO)
            popupWindow.dismiss()
        }) {
            mPresenter.queryCustomerData(this@CustomerKeChuangPlateActivity, this.searchDTO)
            popupWindow.dismiss()
        }
    }

    private fun onSingleClick(item: CustomerFilterModule) {
        CustomerFilterFactory.showSingleFilter(popupWindow, this, item.map, item.title, {
            // Picking the title that is already shown does nothing, so no query is sent.
            if (item.title == this.title) {
                return@showSingleFilter
            }
            item.title = this.title
            // Picking hitTitle clears the tab. For example, if hitTitle is "All", the tab goes
            // back to defaultTitle and is unhighlighted; any other pick becomes the tab text and
            // highlights the tab.
            if (this.title == item.hitTitle) {
                item.isSelect = false
                item.title = item.defaultTitle
            } else {
                item.title = this.title
                item.isSelect = true
            }
            adapterFilter.notifyDataSetChanged()
            // The Batch copy carries the tab tag as eventId and the chosen value as URL-encoded
            // JSON. If batch is null, b is null and bch is cleared.
            val b = Batch.copy(batch)?.apply {
                eventId = item.tag
            }?.apply {
                reqContent = URLEncoder.encode(SlothGson.toJson(mapOf("title" to item.map[this@showSingleFilter.title])), "utf8")
            }
            // Setting nextPageIndex to 1 makes a changed filter load from the first page again.
            searchDTO.nextPageIndex = 1
            searchDTO.bch = b
            // Join the selected values of every filter except the last one
            val buff = StringBuffer()
            // Example: with four tabs whose values are "x", null, "z" and then the multi-filter,
            // the loop covers indices 0 to 2 and builds "x,z,".
            for (i in 0 until adapterFilter.data.size -1 ) {
                if (adapterFilter.data[i].map[adapterFilter.data[i].title] != null) {
                    buff.append(adapterFilter.data[i].map[adapterFilter.data[i].title])
                    buff.append(",")
                }
            }
            // Removes the trailing comma, so "x,z," becomes "x,z".
            searchDTO.filter = buff.substring(0, buff.length - 1)
            showLoading(true)
            mPresenter.queryCustomerData(this@CustomerKeChuangPlateActivity, searchDTO)
        })
    }

    override fun showNoCustomData(b: Boolean) {
        // Clears the rows already shown, then shows the empty view in customer_no_data with a
        // blank subtitle.
        if (b) {
            adapterCustomer.clear()
            showNoData(true, R.id.customer_no_data, subTitle = "")
        } else {
            showNoData(false)
        }
    }

    override fun showMsg(string: String, message: String?) {
        showMessage(string, message)
    }

    override fun setSearchCustomerData(info: RespCustomerIndex.Customers) {
        // A null or empty list returns early, which keeps the previous rows and the previous
        // nextPageIndex.
        if (info.list?.isEmpty() != false) {
            return
        }
        searchDTO.nextPageIndex = info.nextPage
        // Passes the page flags to the adapter together with the new rows.
        adapterCustomer.setDataWithClear(info.list, info.isLastPage, info.isFirstPage)
        // On the last page, nextPage is replaced with -1 so that load-more stops.
        if (info.isLastPage) {
            searchDTO.nextPageIndex = -1
        }
    }

    override fun onQueryCustomDataComplete() {
        showLoading(false)
        // pageIndex is set to -1 after every query, whether it succeeded or failed.
        searchDTO.pageIndex = -1
        // The refresh spinner is stopped 500 ms later; the safe call covers the case where the
        // view is not found.
        Handler(Looper.getMainLooper()).postDelayed({
            findViewById<MySwipeRefreshLayout>(R.id.refresh_kechuang)?.isRefreshing = false
        }, 500)
    }

    override fun showLoadingAction(action: Boolean) {
        showLoading(action)
    }

    override fun showErrorAction(action: Boolean) {
        if (action) {
            // Retry sends the current searchDTO again, so the same filters and page are requested.
            showError(action, R.id.fl_root, retry = {
                mPresenter.queryCustomerData(this@CustomerKeChuangPlateActivity, searchDTO)
            })
        } else {
            showError(false)
        }
    }

    override fun showFilterData(data: List<CustomerFilterModule>) {
        // An empty filter list returns before any customer query, so the first list load depends
        // on the filter data arriving.
        if (data.isEmpty()) {
            return
        }
        adapterFilter.setData(data)
        mPresenter.queryCustomerData(this, searchDTO)
    }

    private fun measureCustomer() {
        // The cast relies on the LinearLayoutManager set in initCustomerList. If the first visible
        // row is past position 0, the list jumps back to the top.
        val find4Position: Int = (findViewById<RecyclerView>(R.id.rv_kechuang_list).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        if (find4Position > 0) {
            findViewById<RecyclerView>(R.id.rv_kechuang_list).scrollToPosition(0)
        }
    }
}
