/*
 * Shows a paged list of customers matching a filter passed in the intent, and lets the user switch
 * between two relation tabs, pick a sort order and pull to refresh. onCreate builds the presenter,
 * reads the extras, wires the views and runs the first query. Every later query also goes through
 * mPresenter.queryData, using the current filter, sort, type and page fields. Tab clicks, sort
 * picks and refresh reset page to 1, while showData moves it forward after each page that is not
 * the last, so a load-more asks for the next page.
 */
package com.cylelor.crm.mobile.biz.customer.customerselect

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupMenu

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.baseutils.BaseActivity
import com.cylelor.crm.mobile.extensions.color
import com.cylelor.crm.mobile.extensions.getHeightPixels
import com.cylelor.crm.mobile.extensions.getWidthPixels
import com.cylelor.crm.mobile.homepages.customer.adapter.AdapterCustomer
import com.cylelor.crm.mobile.networks.models.CustomerItem
import com.cylelor.crm.mobile.networks.models.UserInfo
import com.cylelor.crm.mobile.networks.responses.RespLogin
import com.cylelor.crm.mobile.persistent.SavedUser
import com.cylelor.crm.mobile.utils.MarkUtil
import com.cylelor.crm.mobile.utils.analysis.AnalyzeScene
import com.cylelor.crm.mobile.widget.MySwipeRefreshLayout

@AnalyzeScene("/modules/customer/rapidScreen")
class CustomerSelectActivity : BaseActivity(), CustomerSelectContract.View {
    companion object {
        /**
         * Sent as the relationType value for the manage tab; SERVICE is the service tab's value
         * and the starting type.
         */
        const val MANAGER = "broker"
        const val SERVICE = "pkg"
    }

    /**
     * Sent as keyWords; keeps this default text unless the filterStr extra is a String.
     */
    private var filter: String = "null"//筛选条件
    private var sort: String = "all_asset"//排序规则
    private var type: String = SERVICE//维度 pkg维护broker管理
    /**
     * Next page to request, starting at 1. showData increments it after any page that is not the
     * last, so after the first successful load it is 2 and a load-more fetches page 2.
     */
    private var page: Int = 1
    private lateinit var mPresenter: CustomerSelectContract.Presenter
    private val adapter: AdapterCustomer = AdapterCustomer()
    /**
     * Holds !isLastPage from the latest showData call and gates the adapter's load-more callback,
     * so no further request is made once a last page has arrived.
     */
    private var canLoadMore: Boolean = true
    private lateinit var popMenu: PopupMenu

    override fun setPresenter(presenter: CustomerSelectContract.Presenter) {
        this.mPresenter = presenter
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_select)
        // The presenter's init calls setPresenter on this view, which fills the lateinit
        // mPresenter; this must run before queryData or any listener uses mPresenter.
        CustomerSelectPresenter(this)

        val name = getExtraByKey("name")

        // The title stays as laid out unless a String name extra is present.
        if (name != null && name is String) {
            val textView: AppCompatTextView = findViewById(R.id.customer_select_title)
            textView.text = name
        }

        val subFilter = getExtraByKey("filterStr")
        if (subFilter != null && subFilter is String) {
            this.filter = subFilter
        }

        initView()
        initList()
        initPopMenu()

        this.mPresenter.queryData(this.filter, this.sort, this.type, this.page, false)
    }

    private fun initView() {
        val ll_service: LinearLayout = findViewById(R.id.ll_service)
        ll_service.setOnClickListener {
            val service: AppCompatTextView = findViewById(R.id.tv_service)
            service.setTextColor(color(R.color.color_FF4F25))

            val manage: AppCompatTextView = findViewById(R.id.tv_manage)
            manage.setTextColor(color(R.color.color_333333))
            val line_service: View = findViewById(R.id.line_service)
            line_service.visibility = View.VISIBLE
            val line_manage: View = findViewById(R.id.line_manage)
            line_manage.visibility = View.INVISIBLE

            // Switching tab restarts paging at page 1 and runs a fresh query rather than a
            // load-more.
            this@CustomerSelectActivity.type = SERVICE
            this@CustomerSelectActivity.page = 1
            this@CustomerSelectActivity.mPresenter.queryData(this@CustomerSelectActivity.filter, this@CustomerSelectActivity.sort, this@CustomerSelectActivity.type, this@CustomerSelectActivity.page, false)
        }

        val ll_manage: LinearLayout = findViewById(R.id.ll_manage)
        ll_manage.setOnClickListener {
            val service: AppCompatTextView = findViewById(R.id.tv_service)
            service.setTextColor(color(R.color.color_333333))

            val manage: AppCompatTextView = findViewById(R.id.tv_manage)
            manage.setTextColor(color(R.color.color_FF4F25))
            val line_service: View = findViewById(R.id.line_service)
            line_service.visibility = View.INVISIBLE
            val line_manage: View = findViewById(R.id.line_manage)
            line_manage.visibility = View.VISIBLE
            this@CustomerSelectActivity.type = MANAGER
            this@CustomerSelectActivity.page = 1
            this@CustomerSelectActivity.mPresenter.queryData(this@CustomerSelectActivity.filter, this@CustomerSelectActivity.sort, this@CustomerSelectActivity.type, this@CustomerSelectActivity.page, false)
        }

        val sort: AppCompatTextView = findViewById(R.id.customer_select_sort)
        sort.setOnClickListener {
            this@CustomerSelectActivity.popMenu.show()
        }

        val back: FrameLayout = findViewById(R.id.customer_select_back)
        back.setOnClickListener{
            finish()
        }

        val refresh: MySwipeRefreshLayout = findViewById(R.id.customer_refresh)
        refresh.setOnRefreshListener {
            // Pull-to-refresh re-queries page 1 with the current filter, sort and type; the
            // spinner is stopped later in onLoadComplete.
            this@CustomerSelectActivity.page = 1
            this@CustomerSelectActivity.mPresenter.queryData(this@CustomerSelectActivity.filter, this@CustomerSelectActivity.sort, this@CustomerSelectActivity.type, this@CustomerSelectActivity.page, false)
        }
    }

    private fun initList() {
       val rv: RecyclerView = findViewById(R.id.rv_customer_select_data)
        rv.adapter = this.adapter
        val linearLayoutManager = LinearLayoutManager(this)
        val rv_customer_select_data: RecyclerView = findViewById(R.id.rv_customer_select_data)
        rv_customer_select_data.layoutManager = linearLayoutManager
        this.adapter.canShowFooter = true
        this.adapter.canLoadMore = true
        // Load-more uses the page field as already advanced by showData and passes isLoadMore
        // true, so the result is handled as a further page.
        this.adapter.setOnLoadMore {
            if (this@CustomerSelectActivity.canLoadMore) {
                this@CustomerSelectActivity.mPresenter.queryData(this@CustomerSelectActivity.filter, this@CustomerSelectActivity.sort, this@CustomerSelectActivity.type, this@CustomerSelectActivity.page, true)
            }
        }

        // When a saved login with user info exists, the container's background becomes a MarkUtil
        // drawable built from the account, the screen width and half the screen height; otherwise
        // the background is left unchanged.
        val login: RespLogin? = SavedUser.get()
        if(null != login) {
            val info: UserInfo? = login.info
            if (null != info) {
                val fl_customer_select: FrameLayout = findViewById(R.id.fl_customer_select)
                fl_customer_select.background = MarkUtil.getMarkTextBitmapDrawable(this, info.account, getWidthPixels(), getHeightPixels() / 2)
            }
        }
    }

    private fun initPopMenu() {
        val customer_select_sort: AppCompatTextView = findViewById(R.id.customer_select_sort)
        // The popup is anchored to the sort label and opened by that label's click listener in
        // initView, which only reads popMenu when tapped, after this has run.
        this.popMenu = PopupMenu(this, customer_select_sort)
        this.popMenu.inflate(R.menu.menu_customer_select_sort)
        this.popMenu.setOnMenuItemClickListener {
            // Each menu item maps to a sortParam value; an unmatched id leaves sort as it was but
            // still re-queries from page 1.
            when (it.itemId) {
                R.id.item_sort_zjhfjx//最近回访降序
                -> this.sort = "last_visit_date"
                R.id.item_sort_zjfwjx//最近服务降序
                -> this.sort = "last_service_date"
                R.id.item_sort_zjjyjx//最近交易降序
                -> this.sort = "last_trade_date"
                R.id.item_sort_fzzcjx//非自主资产降序
                -> this.sort = "all_asset"
                R.id.item_sort_zwzcjx//中文资产降序
                -> this.sort = "last20day_othr_market"
            }
            this.page = 1
            this.mPresenter.queryData(this.filter, this.sort, this.type, this.page, false)
            // Returning false reports the click to PopupMenu as not consumed.
            false
        }
    }

    /**
     * isLoadMore is negated for the adapter, so a first-page query passes true and a load-more
     * passes false as the third argument. Example: a load-more of page 2 that is not last sets
     * page to 3 and keeps canLoadMore true.
     */
    override fun showData(data: MutableList<CustomerItem>, isLastPage: Boolean, isLoadMore: Boolean) {
        if (!isLastPage) {
            this.page += 1
        }
        this.canLoadMore = !isLastPage
        this.adapter.setDataWithClear(data, isLastPage, !isLoadMore)
    }

    override fun showLoadingAction(action: Boolean) {
        this.showLoading(action)
    }

    override fun showNoCustomerData(action: Boolean) {
        if (action) {
            // Shows the empty state inside customer_service_no_data with an empty first text and
            // the no-records message; false hides it.
            this.showNoData(true, R.id.customer_service_no_data, "", "暂无记录")
        } else {
            this.showNoData(false)
        }
    }

    override fun onLoadComplete() {
        this.showLoading(false)
        // The refresh spinner is cleared 500 ms after the loading indicator, on the main looper;
        // the lookup is nullable, so if no view is found nothing is changed.
        Handler(Looper.getMainLooper()).postDelayed({
            val customer_refresh: MySwipeRefreshLayout? = this.findViewById(R.id.customer_refresh)
            customer_refresh?.isRefreshing = false
        }, 500)
    }

}
