/*
 * Drives a customer list screen for small-amount customers, with a grid of filter buttons above a
 * paged list. The presenter builds the filter menu, and showFilterData then starts the first
 * query. Result pages come back through setSearchCustomerData and end with
 * onQueryCustomDataComplete. A single mutable CustomerSearchDTO holds the whole query: filters,
 * date ranges, paging and the Batch event sent with it. Filter popups, pull-to-refresh, load-more
 * and the error retry all change that object before asking the presenter to query again.
 */
package com.cylelor.crm.mobile.biz.customer.smallamount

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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.baseutils.BaseActivity
import com.cylelor.crm.mobile.biz.customer.kechuangplate.adapter.CustomerListCommonAdapter
import com.cylelor.crm.mobile.extensions.getHeightPixels
import com.cylelor.crm.mobile.extensions.getWidthPixels
import com.cylelor.crm.mobile.homepages.customer.CustomerSortRole
import com.cylelor.crm.mobile.homepages.customer.bean.CustomerSearchDTO
import com.cylelor.crm.mobile.homepages.customer.filter.CustomerFilterFactory
import com.cylelor.crm.mobile.homepages.customer.filter.adapter.AdapterCustomerFilter
import com.cylelor.crm.mobile.homepages.customer.filter.adapter.AdapterFilter
import com.cylelor.crm.mobile.homepages.customer.filter.module.CustomerFilterModule
import com.cylelor.crm.mobile.homepages.customer.filter.module.MultiFilterModule
import com.cylelor.crm.mobile.homepages.customer.filter.view.CustomerFilterPopupWindow
import com.cylelor.crm.mobile.networks.models.Batch
import com.cylelor.crm.mobile.networks.models.CustomerItem
import com.cylelor.crm.mobile.networks.responses.RespCustomerIndex
import com.cylelor.crm.mobile.persistent.SavedUser
import com.cylelor.crm.mobile.utils.MarkUtil
import com.cylelor.crm.mobile.utils.analysis.AnalyzeScene
import com.cylelor.crm.mobile.widget.MySwipeRefreshLayout
import com.calnonex.slothrestme.SlothGson
import java.net.URLEncoder

@AnalyzeScene("/modules/customer/smallamount")
class SmallAmountActivity : BaseActivity(), SmallAmountContract.View {
    private val adapterFilter: AdapterFilter = AdapterFilter()
    private val adapter: CustomerListCommonAdapter = CustomerListCommonAdapter()
    /**
     * Nothing in this class assigns it except setPresenter, so every query below relies on that
     * call having happened during construction of SmallAmountPresenter in onCreate.
     */
    private lateinit var mPresenter: SmallAmountContract.Presenter
    /**
     * Holds the multi-choice modules from the last showFilterData call. The same list instance is
     * handed to the date popup and cleared by resetFilter, so it must be mutated in place and
     * never replaced.
     */
    private val menuCheckBox: MutableList<MultiFilterModule> = ArrayList<MultiFilterModule>()
    /**
     * Holds the one request state shared by every query path. Callers mutate it rather than build
     * a new one, so paging and filters persist between requests.
     */
    private val searchDTO: CustomerSearchDTO = CustomerSearchDTO()
    /**
     * Shared by the single-choice and date popups; it is created before the layout is set and
     * configured in initMenu.
     */
    private lateinit var popupWindow: CustomerFilterPopupWindow

    public override fun setPresenter(presenter: SmallAmountContract.Presenter) {
        mPresenter = presenter
    }

    /**
     * Replaces the multi modules in place, keeping the reference held by menuCheckBox, then fires
     * the first list query with the paging set up in onCreate.
     */
    public override fun showFilterData(data: List<CustomerFilterModule>, multi: List<MultiFilterModule>) {
        this.menuCheckBox.clear()
        this.menuCheckBox.addAll(multi)
        adapterFilter.setData(data)
        mPresenter.queryCustomerData(this, searchDTO)
    }

    /**
     * On empty results the old rows are cleared first, so stale customers from a previous filter
     * do not stay under the empty view.
     */
    public override fun showNoCustomData(noData: Boolean) {
        if (noData) {
            adapter.clear()
            showNoData(true, R.id.customer_no_data,
                null, "")
        } else {
            showNoData(false)
        }
    }

    public override fun showMsg(string: String, message: String?) {
        showMessage(string, message)
    }

    /**
     * A null or empty page returns before the paging fields change, so nextPageIndex keeps its old
     * value. Each returned item is flagged small before it reaches the adapter.
     */
    public override fun setSearchCustomerData(info: RespCustomerIndex.Customers) {
        if (info.list.isNullOrEmpty()) {
            return
        }
        searchDTO.setNextPageIndex(info.nextPage)
        for (item: CustomerItem in info.list) {
            item.small = true
        }
        adapter.setDataWithClear(info.list, info.isLastPage, info.isFirstPage)
        // The -1 overrides the nextPage value set just above. Because load-more only queries when
        // nextPageIndex is greater than 0, this stops further page requests after the last page.
        if (info.isLastPage) {
            searchDTO.setNextPageIndex(-1)
        }
    }

    /**
     * pageIndex is set to 0 only by onCreate and pull-to-refresh, so after any completed query it
     * falls back to -1, the value the filter paths also use. The spinner is cleared after a 500 ms
     * delay instead of at once.
     */
    public override fun onQueryCustomDataComplete() {
        showLoading(false)
        searchDTO.setPageIndex(-1)
        Handler(Looper.getMainLooper()).postDelayed({
            val refresh: MySwipeRefreshLayout? = findViewById(R.id.refresh_small_amount)
            refresh?.isRefreshing = false
        }, 500L)
    }

    public override fun showLoadingAction(action: Boolean) {
        showLoading(action)
    }

    public override fun showErrorAction(action: Boolean) {
        if (action) {
            // The retry reuses searchDTO unchanged, so it repeats exactly the request that failed,
            // including its paging.
            showError(action, R.id.fl_small_amount) {
                mPresenter.queryCustomerData(this@SmallAmountActivity, searchDTO)
            }
        } else {
            showError(false)
        }
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SmallAmountPresenter(this)
        popupWindow = CustomerFilterPopupWindow(this@SmallAmountActivity)
        this.setContentView(R.layout.activity_customer_small_amount)

        val title: AppCompatTextView? = findViewById(R.id.small_amount_title)
        title?.text = "小额"

        val back: FrameLayout? = findViewById(R.id.small_amount_back)
        back?.setOnClickListener {
            this.finish()
        }

        val refresh: MySwipeRefreshLayout? = findViewById(R.id.refresh_small_amount)
        // Pull-to-refresh drops every chosen filter and date range and restarts paging at page 0
        // with next page 1. The refresh is therefore a full reset, not a reload of the current
        // filter.
        refresh?.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            resetFilter()
            searchDTO.setPageIndex(0)
            searchDTO.setNextPageIndex(1)
            mPresenter.queryCustomerData(this, searchDTO)
        })

        initMenu()
        initList()
        resetFilter()

        // This paging is only used by the query that showFilterData fires once buildFilter has
        // delivered the menu.
        searchDTO.setPageIndex(0)
        searchDTO.setNextPageIndex(1)
        mPresenter.buildFilter(this)
    }

    /**
     * Clears the menu selections, the DTO, and each multi module's selection and date range. It
     * then reapplies the default small-amount sort when CustomerSortRole.smallAmountSort has an
     * entry for that string resource; otherwise filter stays as reset left it.
     */
    private fun resetFilter() {
        adapterFilter.resetFilter()
        searchDTO.reset()
        for (i : MultiFilterModule in menuCheckBox) {
            i.select.clear()
            i.start = ""
            i.end = ""
        }
        CustomerSortRole.smallAmountSort[getString(R.string.customer_filter_small_amount_sort_cwxerqpx)]?.let {
            searchDTO.filter = it
        }
    }

    private fun initList() {
        adapter.setCanLoadMore(true)
        adapter.setCanShowFooter(true)
        // Load-more is ignored while nextPageIndex is 0 or -1, which is the case after the last
        // page.
        adapter.setOnLoadMore {
            if (searchDTO.nextPageIndex > 0) {
                mPresenter.queryCustomerData(this@SmallAmountActivity, searchDTO)
            }
        }
        findViewById<RecyclerView>(R.id.rv_customer_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_customer_list).adapter = adapter
        // Draws the saved account as a watermark background, at full screen width and half screen
        // height. It is skipped when no user is saved.
        SavedUser.get()?.info?.let {
            findViewById<FrameLayout?>(R.id.fl_small_amount_mark)?.background = MarkUtil.getMarkTextBitmapDrawable(this,
                    it.account, this.getWidthPixels(),
                this.getHeightPixels() / 2
            )
        }
    }

    private fun initMenu() {
        findViewById<RecyclerView>(R.id.rv_small_amount_menu).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.rv_small_amount_menu).adapter = adapterFilter
        adapterFilter.setListener {
            // Scrolls the list to the top and shows the overlay view before the popup opens;
            // onDismiss hides the overlay again.
            measureCustomer()
            findViewById<View>(R.id.view_mongolia).visibility = View.VISIBLE
            // 0: single-choice filter, 1: multi-choice date filter
            when (item.viewType) {
                0 -> onSingleClick(item)
                1 -> onMultiClick()
            }
            popupWindow.showAsDropDown(findViewById<RecyclerView>(R.id.rv_small_amount_menu), 0, 0)
        }

        popupWindow.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        popupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        popupWindow.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                findViewById<View>(R.id.view_mongolia).visibility = View.GONE
                // The date button counts as selected when any of the six date bounds is non-empty.
                // This runs on every dismiss, so it also reflects a cancel, which empties all six.
                val isEmptySearchDTO = searchDTO.opDateStart.isEmpty() &&
                    searchDTO.opDateEnd.isEmpty() &&
                    searchDTO.actDateStart.isEmpty() &&
                    searchDTO.actDateEnd.isEmpty() &&
                    searchDTO.traDateStart.isEmpty() &&
                    searchDTO.traDateEnd.isEmpty()
                // Only the first menu entry with viewType 1 is updated; if there is none, nothing
                // changes.
                val multiList = adapterFilter.data.firstOrNull { it.viewType == 1 }
                multiList?.select = !isEmptySearchDTO
                adapterFilter.notifyDataSetChanged()
            }
        })
    }

    /**
     * The callback does nothing when the picked title equals the current one. Picking hitTitle
     * clears the button back to defaultTitle; any other choice marks it selected. Either way
     * paging restarts and a copy of batch is sent, with the item's tag and its mapped value as
     * URL-encoded JSON.
     */
    private fun onSingleClick(item: CustomerFilterModule) {
        fun callback(callback: AdapterCustomerFilter.CustomerFilterClickCallback) {
            if (item.title != callback.title) {
                item.title = callback.title
                val isHitTitle = callback.title == item.hitTitle
                if (isHitTitle) {
                    item.select = false
                    item.title = item.defaultTitle
                } else {
                    item.title = callback.title
                    item.select = true
                }
                adapterFilter.notifyDataSetChanged()
                val bch: Batch? = Batch.copy(batch)
                bch?.eventId = item.tag
                bch?.reqContent = URLEncoder.encode(SlothGson.toJson(mapOf("title" to item.map[callback.title])), "utf8")

                searchDTO.setPageIndex(-1)
                searchDTO.setNextPageIndex(1)
                searchDTO.setBch(bch)

                // Joins the mapped value of each entry's current title, each followed by a comma.
                // Entries whose title has no mapping are skipped, and the loop stops before the
                // last entry. For example, entries mapping to "a1" and "b2", followed by one more
                // entry, give "a1,b2,".
                val filterBuffer = StringBuffer()
                for (i: Int in 0 until adapterFilter.data.size - 1) {
                    if (adapterFilter.data[i].map[adapterFilter.data[i].title] != null) {
                        filterBuffer.append(adapterFilter.data[i].map[adapterFilter.data[i].title]!!)
                        filterBuffer.append(",")
                    }
                }
                searchDTO.setFilter(filterBuffer.toString())
                mPresenter.queryCustomerData(this, searchDTO)
            }
        }
        CustomerFilterFactory.showSingleFilter(popupWindow, this, item.map, item.title) { callback(this) }
    }

    private fun onMultiClick() {
        fun callback(callback: CustomerFilterFactory.ConfirmCallBack) {
            // Routes each result to one of three date-range pairs by comparing its title with
            // string resources. A result whose title matches none of them is ignored.
            for (i : MultiFilterModule in callback.result) {
                when {
                    i.title == this.getString(R.string.customer_filter_small_amount_open_acount_date) -> {
                        searchDTO.setOpDateStart(i.start)
                        searchDTO.setOpDateEnd(i.end)
                    }
                    i.title == this.getString(R.string.customer_filter_small_amount_be_small_date) -> {
                        searchDTO.setActDateStart(i.start)
                        searchDTO.setActDateEnd(i.end)
                    }
                    i.title == this.getString(R.string.customer_filter_small_amount_standard_date) -> {
                        searchDTO.setTraDateStart(i.start)
                        searchDTO.setTraDateEnd(i.end)
                    }
                }
            }

            searchDTO.setPageIndex(-1)
            searchDTO.setNextPageIndex(1)
            // The event always carries all six date bounds, including empty ones, as URL-encoded
            // JSON under eventId customerFiltration.
            searchDTO.setBch(Batch.copy(batch))
            searchDTO.bch?.eventId = "customerFiltration"
            var map: MutableMap<String, String> = mutableMapOf()
            map["opDateStart"] = searchDTO.opDateStart
            map["opDateEnd"] = searchDTO.opDateEnd
            map["actDateStart"] = searchDTO.actDateStart
            map["actDateEnd"] = searchDTO.actDateEnd
            map["traDateStart"] = searchDTO.traDateStart
            map["traDateEnd"] = searchDTO.traDateEnd
            searchDTO.bch?.reqContent = URLEncoder.encode(SlothGson.toJson(map), "utf8")

            mPresenter.queryCustomerData(this, searchDTO)
        }
        // Cancel empties all six date bounds and requeries from the start, logging the clear as a
        // customerFiltration event. The selections kept inside menuCheckBox are not touched here.
        fun cancel(callBack: CustomerFilterFactory.CancelCallBack?) {
            searchDTO.setBch(Batch.copy(batch))
            searchDTO.bch?.eventId = "customerFiltration"
            searchDTO.bch?.reqContent = URLEncoder.encode(SlothGson.toJson(mapOf("filtration" to "clear")), "utf8")

            searchDTO.opDateStart = ""
            searchDTO.opDateEnd = ""
            searchDTO.actDateStart = ""
            searchDTO.actDateEnd = ""
            searchDTO.traDateStart = ""
            searchDTO.traDateEnd = ""

            searchDTO.setPageIndex(-1)
            searchDTO.setNextPageIndex(1)
            mPresenter.queryCustomerData(this, searchDTO)
        }
        CustomerFilterFactory.showMulti(this, popupWindow,
            findViewById<LinearLayout>(R.id.view_root), menuCheckBox, { callback(this) }, { cancel(this) })
    }

    /**
     * findFirstVisibleItemPosition gives -1 for an empty list and 0 when already at the top. Only
     * a value above 0 scrolls, so empty or already-top lists are left alone.
     */
    private fun measureCustomer() {
        val layoutManager = findViewById<RecyclerView>(R.id.rv_customer_list).layoutManager
            as LinearLayoutManager
        val visibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        if (visibleItemPosition > 0) {
            findViewById<RecyclerView>(R.id.rv_customer_list).scrollToPosition(0)
        }
    }
}
