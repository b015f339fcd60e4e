/*
 * Drives a customer list screen that combines a grid of filter menus with a paged result list,
 * backed by a presenter behind TwoFusionContract. A single mutable searchDTO is the shared query
 * state. The menu callbacks, the reset path, load-more and error retry all write into it and pass
 * that same object to queryCustomerData. The presenter reports back through the View overrides.
 * setSearchCustomerData and onQueryCustomDataComplete update the page cursors, while
 * showFilterData supplies the menu entries and the multi-select groups that reset() and
 * onMultiClick read.
 */
package com.cylelor.crm.mobile.biz.customer.twofusion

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
import com.cylelor.crm.mobile.biz.customer.kechuangplate.adapter.CustomerListCommonAdapter
import com.cylelor.crm.mobile.biz.customer.twofusion.dialog.CustomerTwoFusionDialog
import com.cylelor.crm.mobile.extensions.getWidthPixels
import com.cylelor.crm.mobile.extensions.getHeightPixels
import com.cylelor.crm.mobile.homepages.customer.bean.CustomerSearchDTO
import com.cylelor.crm.mobile.homepages.customer.filter.CustomerFilterFactory
import com.cylelor.crm.mobile.homepages.customer.filter.adapter.AdapterFilter
import com.cylelor.crm.mobile.homepages.customer.filter.module.CustomerFilterModule
import com.cylelor.crm.mobile.homepages.customer.filter.module.MultiFilterModule
import com.cylelor.crm.mobile.homepages.customer.filter.view.CustomerFilterPopupWindow
import com.cylelor.crm.mobile.networks.models.Batch
import com.cylelor.crm.mobile.networks.responses.RespCustomerIndex
import com.cylelor.crm.mobile.networks.responses.RespTwoFusionCensus
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.persistent.SavedUser
import com.cylelor.crm.mobile.utils.MarkUtil
import com.cylelor.crm.mobile.utils.RouterUtil
import com.cylelor.crm.mobile.utils.analysis.AnalyzeScene
import com.cylelor.crm.mobile.utils.analysis.AnalyzeUtils
import com.calnonex.slothrestme.SlothGson
import kotlinx.android.synthetic.main.activity_customer_two_fusion.*

import java.net.URLEncoder

@AnalyzeScene("/modules/customer/twofusion")
class TwoFusionActivity : BaseActivity(), TwoFusionContract.View {

    /**
     * Assigned only in setPresenter. It is first read by buildFilter at the end of onCreate, so it
     * must be set by then or the lateinit access throws.
     */
    private lateinit var mPresenter: TwoFusionContract.Presenter

    /**
     * Created in onCreate before initMenu, which attaches its dismiss listener.
     */
    private lateinit var popupWindow: CustomerFilterPopupWindow

    private val adapterFilter = AdapterFilter()

    private val adapter = CustomerListCommonAdapter()

    /**
     * Same list instance is handed to CustomerFilterFactory.showMulti, so it is refilled in place
     * rather than replaced.
     */
    private val menuCheckBox = mutableListOf<MultiFilterModule>()

    /**
     * One query object reused for every request. Page cursors and filter fields carry over between
     * calls until something overwrites them.
     */
    private val searchDTO = CustomerSearchDTO()

    /**
     * Single dialog instance that showTips fills with data and showTipsDialog attaches.
     */
    private val mDialog = CustomerTwoFusionDialog()

    override fun setPresenter(presenter: TwoFusionContract.Presenter) {
        mPresenter = presenter
    }

    /**
     * Order matters here: setContentView must run before any synthetic view is touched, and
     * popupWindow must exist before initMenu. Filters are built before the first reset() issues
     * the census and list queries.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TwoFusionPresenter(this)
        setContentView(R.layout.activity_customer_two_fusion)
        setTitle(getString(R.string.customer_filter_two_fision))
        two_fusion_title.text = getString(R.string.customer_filter_two_fision)
        popupWindow = CustomerFilterPopupWindow(this)

        two_fusion_back.setOnClickListener { finish() }

        refresh_two_fusion.setOnRefreshListener { reset() }

        ll_customer_two_fusion_tips.setOnClickListener {
            val batch = Batch.copy(this@TwoFusionActivity.getBatch())
            batch?.eventId = "Customer073"
            AnalyzeUtils.getInstance().onEvent(batch)

            showTipsDialog()
        }

        tv_articles.setOnClickListener {
            RouterUtil.go(RestConstants.twoFusionArticles())
        }

        tv_conditions.setOnClickListener {
            RouterUtil.go(RestConstants.notice())
        }

        initMenu()
        initList()
        mPresenter.buildFilter(this)
        reset()
    }

    /**
     * Pull-to-refresh and the initial load both land here. Every filter value and selection is
     * cleared before querying, so a refresh always returns the unfiltered list.
     */
    private fun reset() {
        mPresenter.queryCensus()
        searchDTO.reset()
        adapterFilter.resetFilter()
        menuCheckBox.forEach {
            it.select.clear()
            it.start = ""
            it.end = ""
        }
        mPresenter.queryCustomerData(this, searchDTO)
    }

    /**
     * Turns on paging and draws an account-based watermark behind the list.
     */
    private fun initList() {
        adapter.setCanLoadMore(true)
        adapter.setCanShowFooter(true)
        adapter.setOnLoadMore {
            // nextPageIndex is set to -1 on the last page, so scrolling past the end sends no
            // further request.
            if (searchDTO.nextPageIndex > 0) {
                mPresenter.queryCustomerData(this@TwoFusionActivity, searchDTO)
            }
        }
        rv_customer_list.layoutManager = LinearLayoutManager(this)
        rv_customer_list.adapter = adapter

        // Watermark uses the full screen width and half the screen height; it is skipped when no
        // saved user info exists.
        SavedUser.get()?.info?.let {
            fl_two_fusion_mark.background = MarkUtil.getMarkTextBitmapDrawable(
                    this,
                    it.account,
                    getWidthPixels(),
                    getHeightPixels() / 2)
        }
    }

    private fun initMenu() {
        // Menu entries are laid out four per row.
        rv_two_fusion_menu.layoutManager = GridLayoutManager(this, 4)
        rv_two_fusion_menu.adapter = adapterFilter
        // Each tap first scrolls the menu to the top and shows both overlays. It then fills the
        // popup by entry type: 0 for a single-choice list, 1 for the multi-select panel. The popup
        // opens below the title, offset by the menu's top; any other type opens it without new
        // content.
        adapterFilter.setListener {
            measureCustomer()
            view_mongolia.visibility = View.VISIBLE
            view_mongolia_bottom.visibility = View.VISIBLE
            when (item.viewType) {
                0 -> {
                    onSingleClick(item)
                }
                1 -> {
                    onMultiClick()
                }
            }
            popupWindow.showAsDropDown(two_fusion_title, 0, rv_two_fusion_menu.top)
        }

        popupWindow.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        popupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        // On dismiss, the first entry of type 1 is highlighted when any of the eight multi-filter
        // fields holds a value. If there is no such entry, the safe cast yields null and nothing
        // is marked.
        popupWindow.setOnDismissListener {
            view_mongolia.visibility = View.GONE
            view_mongolia_bottom.visibility = View.GONE

            //筛选结果处理
            val noFilter = searchDTO.riskLevel.isNullOrEmpty()
                    && searchDTO.stockAge.isNullOrEmpty()
                    && searchDTO.assetStart.isNullOrEmpty()
                    && searchDTO.assetEnd.isNullOrEmpty()
                    && searchDTO.creditStart.isNullOrEmpty()
                    && searchDTO.creditEnd.isNullOrEmpty()
                    && searchDTO.actDateStart.isNullOrEmpty()
                    && searchDTO.actDateEnd.isNullOrEmpty()
            val menu = adapterFilter.data.firstOrNull {
                it.viewType == 1
            } as? CustomerFilterModule
            menu?.select = !noFilter
            adapterFilter.notifyDataSetChanged()
        }
    }

    private fun onSingleClick(item: CustomerFilterModule) {
        // The callback runs with the chosen criteria as receiver and does nothing when the same
        // title is picked again.
        CustomerFilterFactory.showSingleFilter(
                popupWindow, this, item.map, item.title) {
            val criteria = this
            if (item.title != criteria.title) {
                item.title = criteria.title
                // Picking the entry whose title equals hitTitle deselects the menu and restores
                // defaultTitle; any other choice shows that title and marks the menu selected.
                val isSelect = criteria.title == item.hitTitle
                if (isSelect) {
                    item.select = false
                    item.title = item.defaultTitle
                } else {
                    item.title = criteria.title
                    item.select = true
                }
                adapterFilter.notifyDataSetChanged()
                //埋点
                val batch = Batch.copy(this@TwoFusionActivity.getBatch())
                batch?.eventId = item.tag
                // The tracking payload is the mapped value for the chosen title, serialized to
                // JSON and URL-encoded.
                val reqContentMap = mapOf("title" to item.map.get(criteria.title))
                batch?.reqContent = URLEncoder.encode(SlothGson.INSTANCE.toJson(reqContentMap), "utf8")
                //筛选客户信息查询
                searchDTO.nextPageIndex = 1
                searchDTO.bch = batch
                val st = StringBuffer()
                // Collects the mapped value of each menu entry's current title, except the last
                // entry, joined with commas. The trailing comma is kept, so values A and B give
                // "A,B,". With zero or one entries the loop does not run.
                for (i in 0 until adapterFilter.data.size - 1) {
                    if (adapterFilter.data[i].map.get(adapterFilter.data[i].title) != null) {
                        st.append(adapterFilter.data[i].map.get(adapterFilter.data[i].title))
                        st.append(",")
                    }
                }
                searchDTO.filter = st.toString()
                mPresenter.queryCustomerData(this@TwoFusionActivity, searchDTO)
            }
        }
    }

    private fun onMultiClick() {
        // The first lambda applies the panel's result and the second clears it. Both restart
        // paging at page 1 with pageIndex -1 before querying.
        CustomerFilterFactory.showMulti(this, popupWindow, view_root, menuCheckBox, {
            searchDTO.pageIndex = -1
            searchDTO.nextPageIndex = 1
            result.forEach {
                // Groups are matched by their localized title. A group whose title matches none of
                // these strings leaves searchDTO unchanged.
                when (it.title) {
                    getString(R.string.customer_filter_two_fision_rist_rank) -> {
                        var str = ""
                        // Joins the selected values and strips the last comma. Values 1 and 3 give
                        // "1,3,", which becomes "1,3"; an empty selection gives "".
                        for (mutableMap in it.select) {
                            str += mutableMap.value
                            str += ","
                        }
                        if (str.isNotEmpty() && str.last() == ',') {
                            searchDTO.riskLevel = str.substring(0, str.length - 1)
                        } else {
                            searchDTO.riskLevel = ""
                        }
                    }
                    getString(R.string.customer_filter_two_fision_age_of_strands) -> {
                        var str = ""
                        for (mutableMap in it.select) {
                            str += mutableMap.value
                            str += ","
                        }
                        if (str.isNotEmpty() && str.last() == ',') {
                            searchDTO.stockAge = str.substring(0, str.length - 1)
                        } else {
                            searchDTO.stockAge = ""
                        }
                    }
                    getString(R.string.customer_filter_two_fision_rjzc) -> {
                        // Range bounds are copied as given, including empty strings.
                        searchDTO.assetStart = it.start
                        searchDTO.assetEnd = it.end
                    }
                    getString(R.string.customer_filter_two_fision_xyzhzc) -> {
                        searchDTO.creditStart = it.start
                        searchDTO.creditEnd = it.end
                    }
                    getString(R.string.customer_filter_two_fision_date) -> {
                        searchDTO.actDateStart = it.start
                        searchDTO.actDateEnd = it.end
                    }
                }
            }
            //埋点维护
            searchDTO.bch = Batch.copy(this@TwoFusionActivity.getBatch())
            searchDTO.bch?.eventId = "customerFiltration"
            mPresenter.queryCustomerData(this@TwoFusionActivity, searchDTO)
        }, {
            // Clearing empties all eight multi-filter fields but leaves the single-choice filter
            // string in place.
            searchDTO.bch = Batch.copy(this@TwoFusionActivity.getBatch())
            searchDTO.bch?.eventId = "customerFiltration"
            val reqContentMap = mapOf("filtration" to "clear")
            searchDTO.bch?.reqContent = URLEncoder.encode(SlothGson.INSTANCE.toJson(reqContentMap), "utf8")
            searchDTO.pageIndex = -1
            searchDTO.nextPageIndex = 1
            searchDTO.riskLevel = ""
            searchDTO.stockAge = ""
            searchDTO.assetStart = ""
            searchDTO.assetEnd = ""
            searchDTO.actDateStart = ""
            searchDTO.actDateEnd = ""
            searchDTO.creditStart = ""
            searchDTO.creditEnd = ""
            mPresenter.queryCustomerData(this@TwoFusionActivity, searchDTO)
        })
    }

    override fun showTips(action: Boolean, dto: RespTwoFusionCensus.RespTwoFusionCensusDTO?) {
        // The banner shows only when the presenter allows it and sends data; otherwise it is
        // hidden.
        if (action && dto != null) {
            ll_customer_two_fusion_tips.visibility = View.VISIBLE
            mDialog.setNewData(dto)
            tv_content.text = "推荐开通${dto.TJKT},推荐激活${dto.TJJH};本月新开通${dto.OPENCNT},新激活${dto.ACTIVATECNT}"
        } else {
            ll_customer_two_fusion_tips.visibility = View.GONE
        }
    }

    private fun showTipsDialog() {
        // The isAdded and tag checks keep the same fragment from being added twice.
        // commitNowAllowingStateLoss runs the transaction at once and does not throw after state
        // has been saved.
        if (!mDialog.isAdded) {
            val ft = this.supportFragmentManager
                    .beginTransaction()
            if (this.supportFragmentManager
                            .findFragmentByTag("customerTwoFusionDialog") == null) {
                ft.add(this.mDialog, "customerTwoFusionDialog")
            }
            ft.commitNowAllowingStateLoss()
        }
    }

    override fun showFilterData(
            data: MutableList<CustomerFilterModule>,
            multi: MutableList<MultiFilterModule>
    ) {
        adapterFilter.setData(data)
        // Refills the shared list in place so later reset and showMulti calls see the new groups.
        menuCheckBox.clear()
        menuCheckBox.addAll(multi)
    }

    override fun showNoCustomData(b: Boolean) {
        if (b) {
            // Old rows are cleared before the empty view is shown.
            adapter.clear()
            showNoData(true, R.id.customer_no_data, null, "")
        } else {
            showNoData(false)
        }
    }

    override fun showMsg(string: String, message: String?) {
        showMessage(string, message)
    }

    override fun setSearchCustomerData(info: RespCustomerIndex.Customers) {
        // An empty or null page returns early and leaves nextPageIndex untouched.
        if (info.run { list == null || list.isEmpty() }) {
            return
        }
        // The server's next page becomes the load-more cursor. On the last page it is then forced
        // to -1, which disables load-more.
        searchDTO.nextPageIndex = info.nextPage
        adapter.setDataWithClear(info.list, info.isLastPage, info.isFirstPage)
        if (info.isLastPage) {
            searchDTO.nextPageIndex = -1
        }
    }

    override fun onQueryCustomDataComplete() {
        showLoading(false)
        // Resets pageIndex after every query. The refresh spinner stops 500 ms later on the main
        // thread, and the safe call skips it when the view reference is null.
        searchDTO.pageIndex = -1
        Handler(Looper.getMainLooper()).postDelayed({
            refresh_two_fusion?.isRefreshing = false
        }, 500)
    }

    override fun showLoadingAction(action: Boolean) {
        showLoading(action)
    }

    override fun showErrorAction(action: Boolean) {
        if (action) {
            // Retry repeats the query with the current searchDTO, filters and cursors included.
            showError(action, R.id.fl_two_fusion) {
                mPresenter.queryCustomerData(this@TwoFusionActivity, searchDTO)
            }
        } else {
            showError(false)
        }
    }

    private fun measureCustomer() {
        val customerBaseInfo = IntArray(2)
        rv_customer_list.getLocationOnScreen(customerBaseInfo)

        // Scrolls so the filter menu sits at the top of the scroll view; the popup is then
        // anchored relative to it.
        scroll_view_twofusion.scrollTo(0, rv_two_fusion_menu.top)
    }
}
