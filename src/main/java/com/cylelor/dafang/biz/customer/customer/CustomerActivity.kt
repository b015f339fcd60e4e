/*
 * Shows a paged customer list under a row of filters, as the View side of CustomerContract.
 * Startup and refresh reset searchDTO and ask the presenter for filters. showFilterData stores
 * them and requests customers, whose pages arrive in setSearchCustomerData. Tapping a filter
 * scrolls the list to the top, shows view_mongolia and opens a drop-down popup; its choices are
 * written into searchDTO before querying again. searchDTO is the shared state, and its
 * nextPageIndex drives load-more.
 */
package com.cylelor.dafang.biz.customer.customer

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.extensions.getHeightPixels
import com.cylelor.dafang.extensions.getWidthPixels
import com.cylelor.dafang.homepages.customer.adapter.AdapterCustomer
import com.cylelor.dafang.homepages.customer.bean.CustomerSearchDTO
import com.cylelor.dafang.homepages.customer.filter.CustomerFilterFactory
import com.cylelor.dafang.homepages.customer.filter.adapter.AdapterFilter
import com.cylelor.dafang.homepages.customer.filter.module.CustomerFilterModule
import com.cylelor.dafang.homepages.customer.filter.view.CustomerFilterPopupWindow
import com.cylelor.dafang.networks.models.Batch
import com.cylelor.dafang.networks.responses.RespCustomerIndex
import com.cylelor.dafang.persistent.SavedUser
import com.cylelor.dafang.utils.MarkUtil
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.analysis.AnalyzeScene
import com.calnonex.slothrestme.SlothGson
import kotlinx.android.synthetic.main.activity_customer.*
import java.net.URLEncoder

@Route(path = RouterUtil.ROUTER_ACTIVITY_CUSTOMER)
@AnalyzeScene("/modules/customer/allCustomer")
class CustomerActivity : BaseActivity(), CustomerContract.View {

    private val adapterFilter = AdapterFilter()
    /**
     * Holds the current query (type, filters, paging, ranges), changed in place by every listener
     * and passed whole to the presenter.
     */
    private val searchDTO = CustomerSearchDTO()
    private val adapterCustomer = AdapterCustomer()
    private lateinit var popupWindow: CustomerFilterPopupWindow
    override fun setPresenter(presenter: CustomerContract.Presenter) {
        mPresenter = presenter
    }


    /**
     * Assigned only through setPresenter; it must be set before onCreate's first query, or the
     * lateinit access throws.
     */
    private lateinit var mPresenter: CustomerContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer)
        CustomerPresenter(this)

        val title = getExtraByKey("title")
        if (title is String) {
            customer_title.text = title
        }

        val extraByKey = getExtraByKey("type")
        if (extraByKey != null && extraByKey is String) {
            searchDTO.type = extraByKey
        }

        adapterCustomer.let {
            it.canShowFooter = true
            it.canLoadMore = true
            // Further pages load only while nextPageIndex is positive; it becomes -1 after the
            // last page.
            it.onLoadMore = {
                if (searchDTO.nextPageIndex > 0) {
                    mPresenter.queryCustomerData(this@CustomerActivity, searchDTO)
                }
            }
        }

        // A pull-to-refresh restarts the whole chain: filters are fetched again, and
        // showFilterData then reloads customers from the reset search.
        refresh_customer.setOnRefreshListener {
            searchDTO.reset()
            mPresenter.queryFilterData(this)
        }
        customer_back.setOnClickListener {
            finish()
        }
        searchDTO.reset()
        initFilter()
        initCustomerList()
        mPresenter.queryFilterData(this)
    }

    private fun initCustomerList() {
        rv_customer_list.layoutManager = LinearLayoutManager(this)
        rv_customer_list.adapter = adapterCustomer
        SavedUser.get()?.info?.let {
            // Backs the list container with a drawable built from the saved user's account at
            // screen width and half the screen height; skipped when no user is saved.
            fl_customer_mark.background = MarkUtil.getMarkTextBitmapDrawable(this, it.account, this.getWidthPixels(), this.getHeightPixels() / 2)

        }
    }

    private fun initFilter() {
        rv_customer_menu.layoutManager = GridLayoutManager(this, 4)
        rv_customer_menu.adapter = adapterFilter
        popupWindow = CustomerFilterPopupWindow(this)

        popupWindow.let {
            it.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
            it.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        }
        adapterFilter.setListener {
            measureCustomer()
            view_mongolia.visibility = View.VISIBLE
            // viewType 0 opens a single-choice list and 1 the multi filter; the popup is shown
            // afterwards in either case.
            when (item.viewType) {
                0 -> {
                    onSingleClick(item)
                }
                1 -> {
                    onMultiClick()
                }
            }
            popupWindow.showAsDropDown(rv_customer_menu, 0, 0)
        }

        popupWindow.setOnDismissListener {
            view_mongolia.visibility = View.GONE
            // The multi filter counts as selected when any of its picks or start/end bounds is
            // non-empty, e.g. only fzStart set still marks it selected.
            val isAllReset = searchDTO.selectFilterDt.isEmpty() && searchDTO.selectFilterPh.isEmpty() && searchDTO.fzStart.isEmpty() && searchDTO.fzEnd.isEmpty() &&
                    searchDTO.otherStart.isEmpty() && searchDTO.otherEnd.isEmpty() && searchDTO.serviceStart.isEmpty() && searchDTO.serviceEnd.isEmpty()
            adapterFilter.data.firstOrNull { it -> it.viewType == 1 }?.let { filterModules ->
                filterModules.isSelect = !isAllReset
            }
            adapterFilter.notifyDataSetChanged()
        }
    }

    private fun measureCustomer() {
        with(rv_customer_list.layoutManager as LinearLayoutManager) {
            if (findFirstVisibleItemPosition() > 0) {
                rv_customer_list.scrollToPosition(0)
            }
        }

    }

    private fun onMultiClick() {
        // Both callbacks re-query with the edited searchDTO and close the popup; its dismiss
        // listener then updates the multi filter's selected flag.
        CustomerFilterFactory.showMultiFilter(popupWindow, this@CustomerActivity,
                searchDTO, view_root, batch,
                {
                    mPresenter.queryCustomerData(this@CustomerActivity, this.searchDTO)
                    popupWindow.dismiss()
                }, {
            mPresenter.queryCustomerData(this@CustomerActivity, this.searchDTO)
            popupWindow.dismiss()
        })
    }

    private fun onSingleClick(item: CustomerFilterModule) {
        CustomerFilterFactory.showSingleFilter(popupWindow, this@CustomerActivity, item.map, item.title) {
            // Choosing the title already shown does nothing, so no request is sent.
            if (item.title != this.title) {
                item.isSelect = false
                item.title = this.title
                // Picking the hitTitle entry acts as clearing: the label goes back to defaultTitle
                // and stays unselected; any other choice shows that title and marks the filter
                // selected.
                if (this.title == item.hitTitle) {
                    item.title = item.defaultTitle
                } else {
                    item.title = this.title
                    item.isSelect = true
                }
                adapterFilter.notifyDataSetChanged()
                val bt = Batch.copy(batch)
                bt?.eventId = item.tag
                // The batch copy takes the filter's tag as eventId and the URL-encoded JSON of the
                // chosen title's mapped value as reqContent.
                bt?.reqContent = URLEncoder.encode(SlothGson.toJson(mapOf("title" to item.map[this.title])), "utf8")
                searchDTO.nextPageIndex = 1
                //此处将item的点击事件的batch 放入searchDTO中
                searchDTO.bch = bt
                // Join the selected values of every filter except the last one
                val buffer = StringBuffer()
                (0 until adapterFilter.data.size - 1).forEach {
                    // Only the first size-1 filters are joined, e.g. four filters mapping to a, b,
                    // c, d give a, b, c.
                    buffer.append(adapterFilter.data[it].map[adapterFilter.data[it].title])
                    buffer.append(",")
                }
                // Drops the trailing comma, so a,b,c, becomes a,b,c.
                searchDTO.filter = buffer.substring(0, buffer.length - 1)
                mPresenter.queryCustomerData(this@CustomerActivity, searchDTO)
            }
        }
    }

    override fun showFilterData(data: List<CustomerFilterModule>) {
        // An empty filter list stops here, so no customer query is made and the list stays as it
        // was.
        if (data.isEmpty()) return
        adapterFilter.setData(data)
        mPresenter.queryCustomerData(this@CustomerActivity, searchDTO)
    }

    override fun showNoCustomData(b: Boolean) {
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
        // An empty page returns before touching nextPageIndex, which keeps its previous value.
        if (info.list.isNullOrEmpty()) return
        searchDTO.nextPageIndex = info.nextPage
        adapterCustomer.setDataWithClear(info.list, info.isLastPage, info.isFirstPage)
        // e.g. nextPage 3 with isLastPage true ends as -1, which blocks onLoadMore.
        if (info.isLastPage) {
            searchDTO.nextPageIndex = -1
        }
    }

    override fun onQueryCustomDataComplete() {
        showLoading(false)
        searchDTO.pageIndex = -1
        // Hides the refresh spinner 500 ms later on the main thread; the null check covers the
        // view no longer being found.
        Handler(Looper.getMainLooper()).postDelayed({
            if (refresh_customer != null) {
                refresh_customer.isRefreshing = false
            }
        }, 500)
    }

    override fun showLoadingAction(action: Boolean) {
        showLoading(action)
    }

    override fun showErrorAction(action: Boolean) {
        if (action) {
            // Retry starts over at the filter query, which in turn reloads customers.
            showError(action, R.id.fl_customer) {
                mPresenter.queryFilterData(this@CustomerActivity)
            }
        } else {
            showError(false)
        }

    }
}
