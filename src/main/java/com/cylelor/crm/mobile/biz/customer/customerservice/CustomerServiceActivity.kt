/*
 * Runs a customer-service screen that shows a horizontal strip of package types, a grid of filter
 * menus that open a drop-down popup, and a paged customer list with pull-to-refresh. Loading is a
 * chain through the presenter: queryTypeInfo leads to showTypeInfo, which asks for filters;
 * showFilterData then starts the first customer query, and results come back in
 * setSearchCustomerData. The one CustomerSearchDTO is shared, mutable query state. Type clicks,
 * single and multi filters, paging and refresh all change it before calling queryCustomerData. A
 * separate package-content query fills the tips bar and the detail dialog.
 */
package com.cylelor.crm.mobile.biz.customer.customerservice

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.baseutils.BaseActivity
import com.cylelor.crm.mobile.biz.customer.customerservice.adapter.AdapterCustomerServiceType
import com.cylelor.crm.mobile.biz.customer.customerservice.dialog.CustomerServiceDialog
import com.cylelor.crm.mobile.biz.customer.customerservice.module.CustomerServiceTypeModule
import com.cylelor.crm.mobile.extensions.dimen
import com.cylelor.crm.mobile.extensions.getHeightPixels
import com.cylelor.crm.mobile.extensions.getWidthPixels
import com.cylelor.crm.mobile.homepages.customer.adapter.AdapterCustomer
import com.cylelor.crm.mobile.homepages.customer.bean.CustomerSearchDTO
import com.cylelor.crm.mobile.homepages.customer.filter.CustomerFilterFactory
import com.cylelor.crm.mobile.homepages.customer.filter.adapter.AdapterFilter
import com.cylelor.crm.mobile.homepages.customer.filter.module.CustomerFilterModule
import com.cylelor.crm.mobile.homepages.customer.filter.view.CustomerFilterPopupWindow
import com.cylelor.crm.mobile.networks.models.Batch
import com.cylelor.crm.mobile.networks.responses.RespCustomerIndex
import com.cylelor.crm.mobile.networks.responses.RespCustomerServicePKGContent
import com.cylelor.crm.mobile.persistent.MyPreference
import com.cylelor.crm.mobile.persistent.SavedUser
import com.cylelor.crm.mobile.utils.MarkUtil
import com.cylelor.crm.mobile.utils.analysis.AnalyzeScene
import com.cylelor.crm.mobile.utils.analysis.AnalyzeUtils
import com.calnonex.slothrestme.SlothGson
import kotlinx.android.synthetic.main.activity_customer_service.*
import java.net.URLEncoder

/**
 * Implements the view side of CustomerServiceContract; every data request goes through mPresenter,
 * and results come back through the override methods.
 */
@AnalyzeScene("/modules/customer/serverCustomer")
class CustomerServiceActivity : BaseActivity(), CustomerServiceContract.View {
    /**
     * Assigned only through setPresenter, so it must be set before the queries at the end of
     * onCreate run, or access throws UninitializedPropertyAccessException.
     */
    private lateinit var mPresenter: CustomerServiceContract.Presenter
    private lateinit var popupWindow: CustomerFilterPopupWindow
    private var adapterFilter = AdapterFilter()
    private var adapterType = AdapterCustomerServiceType()
    /**
     * Carries type, pkgType, filter string, paging indexes, the tracking batch and the
     * multi-filter ranges. It is passed by reference to the presenter and to
     * CustomerFilterFactory.showMultiFilter.
     */
    private val searchDTO = CustomerSearchDTO()
    /**
     * One dialog instance is reused on every tap of the tips bar; showPackageContent pushes the
     * latest data into it.
     */
    private var mDialog = CustomerServiceDialog()
    private val adapterCustomer = AdapterCustomer()

    override fun setPresenter(presenter: CustomerServiceContract.Presenter) {
        mPresenter = presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_service)
        // Fixed for every query made from this screen.
        searchDTO.type = "2"
        popupWindow = CustomerFilterPopupWindow(view_root.context)
        // The instance is not kept here; mPresenter is filled through setPresenter.
        CustomerServicePresenter(this)
        customer_serivce_back.setOnClickListener {
            finish()
        }
        ll_customer_service_tips.setOnClickListener {
            // The tracking event goes out only when a batch exists, sent as a Batch.copy carrying
            // its own eventId.
            batch?.let {
                AnalyzeUtils.getInstance().onEvent(Batch.copy(it)?.apply {
                    eventId = "Customer060"
                })
            }
            showTipsDialog()
        }

        // Pull-to-refresh resets paging and reruns the whole load chain. The spinner is stopped in
        // onQueryCustomDataComplete.
        customer_refresh.setOnRefreshListener {
            searchDTO.reset()
            mPresenter.queryPackageContentInfo()
            mPresenter.queryTypeInfo()
        }
        adapterCustomer.canShowFooter = true
        adapterCustomer.canLoadMore = true
        // setSearchCustomerData sets nextPageIndex to -1 on the last page, so load-more stops
        // there. For example, nextPage 3 triggers a request, while -1 is ignored.
        adapterCustomer.setOnLoadMore {
            if (searchDTO.nextPageIndex > 0) {
                mPresenter.queryCustomerData(this@CustomerServiceActivity, searchDTO)
            }
        }

        // Adapters and listeners are attached before the first queries, so the callbacks find
        // their views ready.
        initType()
        initFilter()
        initCustomer()
        mPresenter.queryPackageContentInfo()
        mPresenter.queryTypeInfo()
    }

    private fun initCustomer() {
        rv_customer_service_data.layoutManager = LinearLayoutManager(this)
        rv_customer_service_data.adapter = adapterCustomer
        // Draws a watermark of the saved account as the list background: full screen width and
        // half the screen height. It is skipped when no user info is saved.
        SavedUser.get()?.info?.let {
            fl_customer_service.background = MarkUtil.getMarkTextBitmapDrawable(
                this,
                it.account,
                width = getWidthPixels(),
                height = getHeightPixels() / 2
            )
        }
    }

    private fun showTipsDialog() {
        // Both isAdded and the tag lookup are checked so that rapid taps cannot add the dialog
        // twice. commitNowAllowingStateLoss commits at once and does not throw after state is
        // saved. The show time is stored on every display.
        if (!mDialog.isAdded) {
            val fragmentManager = supportFragmentManager
            fragmentManager.beginTransaction().apply {
                if (fragmentManager.findFragmentByTag("customerServiceDialog") == null) {
                    this.add(mDialog, "customerServiceDialog")
                }
            }.commitNowAllowingStateLoss()
            MyPreference.save("customer_service_dialog_time", System.currentTimeMillis().toString())
        }
    }


    private fun initType() {
        rv_type.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        rv_type.adapter = adapterType
        // Inside the listener, this is the clicked module. Every module with a matching type
        // becomes selected. Paging and filters are then reset before querying, so the new type
        // starts from a clean first page.
        adapterType.setOnClickListener {
            adapterType.data.forEach { module ->
                module.select = module.type == this.type
            }
            batch?.let {
                AnalyzeUtils.getInstance().onEvent(Batch.copy(it)?.apply {
                    eventId = "Customer059"
                })
            }
            adapterType.notifyDataSetChanged()
            searchDTO.pkgType = this.type
            searchDTO.reset()
            adapterFilter.resetFilter()
            mPresenter.queryCustomerData(this@CustomerServiceActivity, searchDTO)
        }
    }

    /**
     * The filter query is requested even when no types arrive. A non-empty list makes the first
     * type the default pkgType for the first customer query.
     */
    override fun showTypeInfo(data: List<CustomerServiceTypeModule>) {
        mPresenter.queryFilterData(this)
        if (data.isEmpty()) {
            rv_type.visibility = View.GONE
        } else {
            adapterType.data = data
            rv_type.visibility = View.VISIBLE
            searchDTO.pkgType = adapterType.data[0].type
        }

    }

    private fun initFilter() {
        popupWindow = CustomerFilterPopupWindow(this)
        // Four filter menus per row.
        rv_menu.layoutManager = GridLayoutManager(this, 4)
        rv_menu.adapter = adapterFilter
        adapterFilter.setListener {
            // Shows the dim overlay while the popup is open; the dismiss listener hides it again.
            // viewType 0 opens the single-choice list and 1 opens the multi-range panel.
            measureCustomer()
            view_mongolia.visibility = View.VISIBLE
            when (this.item.viewType) {
                0 -> {
                    //单选筛选
                    onSingleClick(this.item)
                }
                1 -> {
                    //多选
                    onMultiClick()
                }
            }
            popupWindow.showAsDropDown(rl_title, 0, dimen(R.dimen.dimen_44))
        }

        popupWindow.apply {
            inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            // After closing, the first viewType 1 menu is marked selected when any multi-filter
            // list or range is non-empty. For example, fzStart "1" makes isKeep false, so select
            // becomes true.
            setOnDismissListener {
                view_mongolia.visibility = View.GONE
                val isKeep = searchDTO.selectFilterDt.isEmpty() && searchDTO.selectFilterPh.isEmpty() &&
                        searchDTO.fzStart.isEmpty() && searchDTO.fzEnd.isEmpty()
                        && searchDTO.otherStart.isEmpty() && searchDTO.otherEnd.isEmpty()
                        && searchDTO.serviceStart.isEmpty() && searchDTO.serviceEnd.isEmpty()
                adapterFilter.data.find { module ->
                    module.viewType == 1
                }?.select = !isKeep
                adapterFilter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Reads the filter bar's on-screen y. At or below dimen_69, the container scrolls so the bar
     * sits at the top before the popup opens beneath the title.
     */
    private fun measureCustomer() {
        val measureView = IntArray(2)
        customer_service_filter.getLocationOnScreen(measureView)
        if (measureView[1] >= resources.getDimension(R.dimen.dimen_69)) {
            customer_service_filter_root.scrollTo(0, customer_service_filter.top)
        }
    }

    //单选过滤
    private fun onSingleClick(item: CustomerFilterModule) {
        // In the callback, this is the chosen option, and nothing happens unless its title differs
        // from the current one. Choosing hitTitle restores defaultTitle and leaves the menu
        // unselected. Any other choice shows that title and marks the menu selected.
        CustomerFilterFactory.showSingleFilter(
            popupWindow,
            this@CustomerServiceActivity,
            item.map,
            item.title
        ) {
            if (item.title != this.title) {
                item.select = false
                item.title = this.title
                item.title = if (this.title == item.hitTitle) {
                    item.defaultTitle
                } else {
                    item.select = true
                    this.title
                }
                adapterFilter.notifyDataSetChanged()
                // Tracks the choice with item.tag as the event id and the URL-encoded JSON of the
                // mapped value. Stored in bch, it travels with the query.
                val batch = Batch.copy(this@CustomerServiceActivity.batch)
                batch?.eventId = item.tag
                batch?.reqContent = URLEncoder.encode(
                    SlothGson.toJson(mapOf("title" to item.map[this.title])),
                    "utf8"
                )
                searchDTO.nextPageIndex = 1
                searchDTO.bch = batch
                // Joins the mapped value of each menu's current title, except the last menu, with
                // commas, then drops the trailing comma. For example, mapped values "a" and "b"
                // give "a,b".
                StringBuffer().apply {
                    for (i in 0 until adapterFilter.data.size - 1) {
                        append(adapterFilter.data[i].map[adapterFilter.data[i].title])
                        append(",")
                    }
                    searchDTO.filter = substring(0, this.length - 1)
                }
                mPresenter.queryCustomerData(this@CustomerServiceActivity, searchDTO)
            }
        }
    }

    //多选过滤
    private fun onMultiClick() {
        // Both callbacks re-query with the DTO exposed by the callback receiver and then close the
        // popup.
        CustomerFilterFactory.showMultiFilter(
            popupWindow,
            this,
            searchDTO,
            view_root,
            batch,
            {
                mPresenter.queryCustomerData(this@CustomerServiceActivity, this.searchDTO)
                popupWindow.dismiss()
            }
        ) {
            mPresenter.queryCustomerData(this@CustomerServiceActivity, this.searchDTO)
            popupWindow.dismiss()
        }
    }

    /**
     * Arrival of the filters is the step that starts the first customer query.
     */
    override fun showFilterData(data: List<CustomerFilterModule>) {
        adapterFilter.data = data
        //开始数据请求
        mPresenter.queryCustomerData(
            this,
            searchDTO
        )
    }

    /**
     * Clears old rows first so the empty view is not shown under stale data.
     */
    override fun showNoCustomData(b: Boolean) {
        if (b) {
            adapterCustomer.clear()
            showNoData(true, R.id.customer_service_no_data, null, "")
        } else {
            showNoData(false)
        }
    }

    override fun showMsg(string: String, message: String?) {
        super.showMsg(string, message)
    }

    /**
     * An empty page returns early, so nextPageIndex and the rows already shown stay as they were.
     */
    override fun setSearchCustomerData(info: RespCustomerIndex.Customers) {
        val list = info.list
        if (list.isNullOrEmpty()) {
            return
        }
        searchDTO.nextPageIndex = if (info.isLastPage) {
            -1
        } else info.nextPage

        adapterCustomer.setDataWithClear(info.list, info.isLastPage, info.isFirstPage)
    }

    /**
     * Null data or action false hides the tips bar. Empty counts are shown as "--".
     */
    override fun showPackageContent(
        action: Boolean,
        data: RespCustomerServicePKGContent.RespCustomerServicePKGContentDTO?
    ) {
        if (data == null) {
            ll_customer_service_tips.visibility = View.GONE
            return
        }
        if (action) {
            ll_customer_service_tips.visibility = View.VISIBLE
            val visited = if (data.visited.isNotEmpty()) data.visited else "--"
            val huawu = if (data.huawu.isNotEmpty()) data.huawu else "--"
            tv_content.text = "客户包情况:当月已回访${visited}人,当月话务量${huawu}.."
            mDialog.setNewData(data)
        } else {
            ll_customer_service_tips.visibility = View.GONE
        }
    }

    /**
     * The refresh indicator is cleared 500 ms later on the main looper; the safe call tolerates
     * the view being absent by then.
     */
    override fun onQueryCustomDataComplete() {
        showLoading(false)
        searchDTO.pageIndex = -1
        Handler(Looper.getMainLooper()).postDelayed({
            customer_refresh?.isRefreshing = false
        }, 500)

    }

    override fun showLoadingAction(action: Boolean) {
        showLoading(action)
    }

    /**
     * Retry restarts at queryTypeInfo, which rebuilds filters and customers through the chain.
     */
    override fun showErrorAction(action: Boolean) {
        if (action) {
            showError(action, viewId = R.id.fl_root, listener = {
                mPresenter.queryTypeInfo()
            })
        } else {
            showError(false)
        }
    }
}
