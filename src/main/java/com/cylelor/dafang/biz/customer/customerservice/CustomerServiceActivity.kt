/*
 * Runs the customer-service screen: package-type tabs, a filter menu with popup filters, and a
 * paged, pull-to-refresh customer list. Loading is a chain through the presenter: queryTypeInfo
 * leads to showTypeInfo, which asks for filter data; showFilterData then starts the customer
 * query, whose pages arrive in setSearchCustomerData. Package statistics load in parallel through
 * showPackageContent and feed the tips bar and dialog. The single searchDTO holds the shared query
 * state, and tab clicks, filter popups, paging and refresh all change it before re-querying.
 */
package com.cylelor.dafang.biz.customer.customerservice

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
import com.cylelor.dafang.biz.customer.customerservice.adapter.AdapterCustomerServiceType
import com.cylelor.dafang.biz.customer.customerservice.dialog.CustomerServiceDialog
import com.cylelor.dafang.biz.customer.customerservice.module.CustomerServiceTypeModule
import com.cylelor.dafang.extensions.dimen
import com.cylelor.dafang.extensions.heightPixels
import com.cylelor.dafang.extensions.widthPixels
import com.cylelor.dafang.homepages.customer.adapter.AdapterCustomer
import com.cylelor.dafang.homepages.customer.bean.CustomerSearchDTO
import com.cylelor.dafang.homepages.customer.filter.CustomerFilterFactory
import com.cylelor.dafang.homepages.customer.filter.adapter.AdapterFilter
import com.cylelor.dafang.homepages.customer.filter.module.CustomerFilterModule
import com.cylelor.dafang.homepages.customer.filter.view.CustomerFilterPopupWindow
import com.cylelor.dafang.networks.models.Batch
import com.cylelor.dafang.networks.responses.RespCustomerIndex
import com.cylelor.dafang.networks.responses.RespCustomerServicePKGContent
import com.cylelor.dafang.persistent.MyPreference
import com.cylelor.dafang.persistent.SavedUser
import com.cylelor.dafang.utils.MarkUtil
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.analysis.AnalyzeScene
import com.cylelor.dafang.utils.analysis.AnalyzeUtils
import com.calnonex.slothrestme.SlothGson
import kotlinx.android.synthetic.main.activity_customer_service.*
import java.net.URLEncoder

@Route(path = RouterUtil.ROUTER_ACTIVITY_CUSTOMER_SERVICE)
@AnalyzeScene("/modules/customer/serverCustomer")
class CustomerServiceActivity : BaseActivity(), CustomerServiceContract.View {
    /**
     * Set only through setPresenter, so every query in this class relies on the presenter having
     * called it back first.
     */
    private lateinit var mPresenter: CustomerServiceContract.Presenter

    /**
     * Assigned in onCreate and then replaced in initFilter, so only the second instance gets the
     * dismiss listener and input settings.
     */
    private lateinit var popupWindow: CustomerFilterPopupWindow

    private var adapterFilter: AdapterFilter = AdapterFilter()
    private var adapterType: AdapterCustomerServiceType = AdapterCustomerServiceType()

    /**
     * Mutable query state read by every queryCustomerData call: package type, page indices, filter
     * strings and the analytics batch.
     */
    private val searchDTO = CustomerSearchDTO()

    /**
     * One dialog instance is reused and refreshed with each showPackageContent result.
     */
    private var mDialog = CustomerServiceDialog()

    private val adapterCustomer = AdapterCustomer()

    override fun setPresenter(presenter: CustomerServiceContract.Presenter) {
        mPresenter = presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_service)
        // Set before any query is issued, so every request built from searchDTO carries this type.
        searchDTO.type = "2"

        popupWindow = CustomerFilterPopupWindow(view_root.context)

        // The instance is not kept here, so the queries below depend on this constructor calling
        // setPresenter.
        CustomerServicePresenter(this)

        customer_serivce_back.setOnClickListener {
            finish()
        }

        ll_customer_service_tips.setOnClickListener {
            getBatch()?.let { batch ->
                val copy = Batch.copy(batch)
                copy?.eventId = "Customer060"
                AnalyzeUtils.getInstance().onEvent(copy)
            }
            showTipsDialog()
        }

        // Refresh resets paging and restarts both chains, which ends with a fresh customer query
        // once filter data returns.
        customer_refresh.setOnRefreshListener {
            searchDTO.reset()
            mPresenter.queryPackageContentInfo()
            mPresenter.queryTypeInfo()
        }

        adapterCustomer.canShowFooter = true
        adapterCustomer.canLoadMore = true
        // Loads another page only while nextPageIndex is positive; setSearchCustomerData sets it
        // to -1 on the last page.
        adapterCustomer.setOnLoadMore {
            if (searchDTO.nextPageIndex > 0) {
                mPresenter.queryCustomerData(this@CustomerServiceActivity, searchDTO)
            }
        }

        // Adapters and listeners are wired before the first queries so that their callbacks find
        // them ready.
        initType()

        initFilter()

        initCustomer()

        mPresenter.queryPackageContentInfo()
        mPresenter.queryTypeInfo()
    }

    private fun initCustomer() {
        rv_customer_service_data.layoutManager = LinearLayoutManager(this)
        rv_customer_service_data.adapter = adapterCustomer
        SavedUser.get()?.run {
            info?.run {
                // Watermarks the list area with the account text, drawn at full screen width and
                // half screen height; skipped when there is no saved user or info.
                fl_customer_service.background = MarkUtil.getMarkTextBitmapDrawable(this@CustomerServiceActivity,
                        account, widthPixels, heightPixels / 2)
            }
        }
    }

    private fun showTipsDialog() {
        // The isAdded and tag checks keep the same fragment from being added twice; the show time
        // is saved as epoch milliseconds in text form.
        if (!mDialog.isAdded) {
            val fm = this.supportFragmentManager
            val ft = fm.beginTransaction()
            val prev = fm.findFragmentByTag("customerServiceDialog")

            if (prev == null) {
                ft.add(mDialog, "customerServiceDialog")
            }

            // Commits at once and still goes through if the activity state has already been saved.
            ft.commitNowAllowingStateLoss()
            MyPreference.save(
                    "customer_service_dialog_time",
                    "" + System.currentTimeMillis())
        }
    }

    private fun initType() {
        rv_type.layoutManager = LinearLayoutManager(this).apply { orientation = LinearLayoutManager.HORIZONTAL }
        rv_type.adapter = adapterType
        // The receiver is the clicked type module: only tabs with its type stay selected, and
        // paging and filters reset before the reload.
        adapterType.setOnClickListener {
            adapterType.data.forEach {
                it.isSelect = it.type == this.type
            }
            getBatch()?.let { batch ->
                val copy = Batch.copy(batch)
                copy?.eventId = "Customer059"
                AnalyzeUtils.getInstance().onEvent(copy)
            }
            adapterType.notifyDataSetChanged()

            searchDTO.pkgType = this.type
            searchDTO.reset()
            adapterFilter.resetFilter()
            mPresenter.queryCustomerData(this@CustomerServiceActivity, searchDTO)
        }
    }

    /**
     * Filter data is requested even when there are no types; with types present, the first tab's
     * type becomes the default pkgType.
     */
    override fun showTypeInfo(data: List<CustomerServiceTypeModule>) {
        mPresenter.queryFilterData(this)
        if (data.isEmpty()) {
            rv_type.visibility = View.GONE
        } else {
            adapterType.setData(data)
            rv_type.visibility = View.VISIBLE
            searchDTO.pkgType = adapterType.data[0].type
        }
    }

    private fun initFilter() {
        popupWindow = CustomerFilterPopupWindow(this)
        rv_menu.layoutManager = GridLayoutManager(this, 4)
        rv_menu.adapter = adapterFilter

        // The receiver carries the tapped filter item; viewType 0 opens a single-choice list and 1
        // the multi-condition form, and the popup is shown in every case.
        adapterFilter.setListener {
            measureCustomer()
            view_mongolia.visibility = View.VISIBLE
            when (item.viewType) {
                0 -> { onSingleClick(item) }
                1 -> onMultiClick()
            }
            // The popup opens below the title bar, offset by dimen_44.
            popupWindow.showAsDropDown(rl_title, 0, this@CustomerServiceActivity.dimen(R.dimen.dimen_44))
        }
        popupWindow.run {
            inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            setOnDismissListener {
                view_mongolia.visibility = View.GONE
                // The multi-choice filter stays highlighted while any of its conditions is set
                val isEmpty = searchDTO.selectFilterDt.isEmpty() &&
                        searchDTO.selectFilterPh.isEmpty() &&
                        searchDTO.fzStart.isEmpty() &&
                        searchDTO.fzEnd.isEmpty() &&
                        searchDTO.otherStart.isEmpty() &&
                        searchDTO.otherEnd.isEmpty() &&
                        searchDTO.serviceStart.isEmpty() &&
                        searchDTO.serviceEnd.isEmpty()
                // Only the first item with viewType 1 is updated.
                adapterFilter.data.find { item ->
                    item.viewType == 1
                }?.run {
                    this.isSelect = !isEmpty
                }
                adapterFilter.notifyDataSetChanged()
            }
        }
    }

    private fun measureCustomer() {
        // If the filter bar's on-screen top is at or below dimen_69, the container is scrolled so
        // the bar sits at its top before the popup opens.
        val location = intArrayOf(0, 0)
        customer_service_filter.getLocationOnScreen(location)
        if (location[1] >= resources.getDimension(R.dimen.dimen_69)) {
            customer_service_filter_root.scrollTo(0, customer_service_filter.top)
        }
    }

    private fun onSingleClick(item: CustomerFilterModule) {
        // The receiver is the chosen option; choosing the title already shown does nothing.
        CustomerFilterFactory.showSingleFilter(popupWindow, this, item.map, item.title) {
            if (item.title != this.title) {
                item.isSelect = false
                item.title = this.title
                // Choosing the option equal to hitTitle restores defaultTitle and leaves the item
                // unselected; any other option is shown and selected.
                if (this.title == item.hitTitle) {
                    item.title = item.defaultTitle

                } else {
                    item.title = this.title
                    item.isSelect = true
                }
                adapterFilter.notifyDataSetChanged()
                // The analytics copy uses the item's tag as its event id and a URL-encoded JSON
                // {"title": value} as content, and it travels with the query as bch.
                val batch = getBatch()
                val copy = Batch.copy(batch)
                copy?.let {
                    it.eventId = item.tag
                }
                copy?.let {
                    it.reqContent = URLEncoder.encode(SlothGson.toJson(mapOf("title" to item.map[this.title])), "utf8")
                }
                // Any filter change restarts paging from the first page.
                searchDTO.nextPageIndex = 1
                searchDTO.bch = copy
                val buff = StringBuffer()
                val count = adapterFilter.data.count()
                // Joins the mapped values of every item but the last. Example: three items whose
                // first two map to "7" and "30" build "7,30,", and the substring then leaves
                // "7,30".
                for (i in 0 until count - 1) {
                    buff.append(adapterFilter.data[i].map[adapterFilter.data[i].title])
                    buff.append(",")
                }
                searchDTO.filter = buff.substring(0, buff.length - 1)
                mPresenter.queryCustomerData(this@CustomerServiceActivity, searchDTO)
            }
        }
    }

    private fun onMultiClick() {
        // Both callbacks re-query with the searchDTO that showMultiFilter edits and then close the
        // popup.
        CustomerFilterFactory.showMultiFilter(popupWindow, this, searchDTO, view_root, getBatch(),
                {
                    mPresenter.queryCustomerData(this@CustomerServiceActivity, this.searchDTO)
                    popupWindow.dismiss()
                }, {
            mPresenter.queryCustomerData(this@CustomerServiceActivity, this.searchDTO)
            popupWindow.dismiss()
        })
    }

    /**
     * Filter data is the last step before the first customer query, so the list loads only after
     * the menu is filled.
     */
    override fun showFilterData(data: List<CustomerFilterModule>) {
        adapterFilter.setData(data)
        mPresenter.queryCustomerData(this, searchDTO)
    }

    /**
     * When there is no data, old rows are cleared and the empty view is shown in
     * customer_service_no_data.
     */
    override fun showNoCustomData(isNoCustom: Boolean) {
        if (isNoCustom) {
            adapterCustomer.clear()
            showNoData(true, R.id.customer_service_no_data, null, "")
        } else {
            showNoData(false)
        }
    }

    override fun showMsg(string: String, message: String?) {
        showMessage(string, message)
    }

    override fun setSearchCustomerData(info: RespCustomerIndex.Customers) {
        // An empty result returns early and leaves both the rows and nextPageIndex as they were.
        if (info.list.isNullOrEmpty()) {
            return
        }
        // For example, isLastPage false with nextPage 3 stores 3, and the last page stores -1 to
        // stop load-more.
        searchDTO.nextPageIndex = if (info.isLastPage) -1 else info.nextPage
        adapterCustomer.setDataWithClear(info.list, info.isLastPage, info.isFirstPage)
    }

    override fun showPackageContent(action: Boolean, data: RespCustomerServicePKGContent.RespCustomerServicePKGContentDTO?) {
        // The tips bar is shown only for non-null data with action true; empty counts are shown as
        // "--".
        if (data == null) {
            ll_customer_service_tips.visibility = View.GONE
            return
        }
        if (action) {
            ll_customer_service_tips.visibility = View.VISIBLE
            val visited = if (data.visited.isNotEmpty()) { data.visited } else { "--" }
            val tranCnt = if (data.huawu.isNotEmpty()) { data.huawu } else { "--" }
            tv_content.text = "客户包情况:当月已回访${visited}人,当月话务量${tranCnt}.."
            mDialog.setNewData(data)
        } else {
            ll_customer_service_tips.visibility = View.GONE
        }
    }

    /**
     * Marks the page query as finished and hides the refresh spinner after 500 ms; the safe call
     * skips this if the view reference is null.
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

    override fun showErrorAction(action: Boolean) {
        if (action) {
            // Retry restarts only the type chain (types, then filters, then customers), not the
            // package statistics.
            showError(true, R.id.fl_root) {
                mPresenter.queryTypeInfo()
            }
        } else {
            showError(false)
        }
    }

}
