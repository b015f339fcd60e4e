/*
 * Shows the advisor customer list: a grid of filter menus above a paged list, with a banner of
 * recommendation counts and pull-to-refresh. Every query goes through the presenter with one
 * shared CustomerSearchDTO, which the menu callbacks, refresh and load-more handlers change before
 * each call. Single-choice menus rebuild the filter string, while the multi-choice menu writes
 * risk, asset, visit and date ranges; both open the same popup window. The presenter answers
 * through the View methods, which page the list by nextPageIndex, fill the count banner and switch
 * loading, empty and error states. onCreate sets up the menu and list before the first reset
 * query.
 */
package com.cylelor.crm.mobile.biz.customer.advisor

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
import com.cylelor.crm.mobile.biz.customer.advisor.dialog.CustomerAdvisorDialog
import com.cylelor.crm.mobile.biz.customer.kechuangplate.adapter.CustomerListCommonAdapter
import com.cylelor.crm.mobile.extensions.getHeightPixels
import com.cylelor.crm.mobile.extensions.getWidthPixels
import com.cylelor.crm.mobile.homepages.customer.bean.CustomerSearchDTO
import com.cylelor.crm.mobile.homepages.customer.filter.CustomerFilterFactory
import com.cylelor.crm.mobile.homepages.customer.filter.adapter.AdapterFilter
import com.cylelor.crm.mobile.homepages.customer.filter.module.CustomerFilterModule
import com.cylelor.crm.mobile.homepages.customer.filter.module.MultiFilterModule
import com.cylelor.crm.mobile.homepages.customer.filter.view.CustomerFilterPopupWindow
import com.cylelor.crm.mobile.networks.models.Batch
import com.cylelor.crm.mobile.networks.responses.RespAdvisorCount
import com.cylelor.crm.mobile.networks.responses.RespCustomerIndex
import com.cylelor.crm.mobile.persistent.SavedUser
import com.cylelor.crm.mobile.utils.MarkUtil
import com.cylelor.crm.mobile.utils.StringUtil
import com.cylelor.crm.mobile.utils.analysis.AnalyzeScene
import com.cylelor.crm.mobile.utils.analysis.AnalyzeUtils
import com.calnonex.slothrestme.SlothGson
import kotlinx.android.synthetic.main.activity_customer_advisor.*
import java.net.URLEncoder

@AnalyzeScene("/modules/customer/interest")
class CustomerAdvisorActivity : BaseActivity(), CustomerAdvisorContract.View {

    private lateinit var mPresenter: CustomerAdvisorContract.Presenter
    private lateinit var popupWindow: CustomerFilterPopupWindow
    /**
     * Single search state reused by every query; nextPageIndex drives paging, where 1 restarts
     * from the first page and -1 means no more pages to load.
     */
    private val searchDTO = CustomerSearchDTO()
    private val adapter = CustomerListCommonAdapter()
    private val adapterFilter = AdapterFilter()
    /**
     * Multi-choice filter modules filled by showFilterData; this list is handed to the multi popup
     * and emptied field by field in reset.
     */
    private val menuCheckBox = mutableListOf<MultiFilterModule>()
    /**
     * One dialog instance is reused: showTipsDialog only adds it when it is not attached, and
     * showCount pushes fresh counts into it.
     */
    private val mDialog = CustomerAdvisorDialog()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_advisor)
        mPresenter = CustomerAdvisorPresenter(this)
        popupWindow = CustomerFilterPopupWindow(this)
        // The extra becomes the title only when it is a String; a missing extra and a non-String
        // extra both fall back to the default title string.
        getExtraByKey("navigation_title")?.let {
            if (it is String) {
                advisor_title.text = it
            } else {
                advisor_title.text = getString(R.string.customer_advisor_title)
            }
        } ?: run {
            advisor_title.text = getString(R.string.customer_advisor_title)
        }

        advisor_back.setOnClickListener {
            finish()
        }
        ll_customer_advisor_tips.setOnClickListener { _ ->
            val bch = Batch.copy(batch)
            // The tips click is logged as event Customer076 before the dialog opens.
            bch?.eventId = "Customer076"
            AnalyzeUtils.getInstance().onEvent(bch)
            showTipsDialog()
        }
        // Pull-to-refresh drops every filter and reloads; onQueryCustomDataComplete later stops
        // the spinner.
        refresh_advisor.setOnRefreshListener {
            reset()
        }

        initMenu()

        initList()

        // reset sends the first data and count queries; buildFilter then supplies the menu entries
        // through showFilterData.
        reset()

        mPresenter.buildFilter(this)
    }

    private fun showTipsDialog() {
        if (!mDialog.isAdded) {
            val ft = supportFragmentManager.beginTransaction()
            // The tag check stops a second copy from being added when a fragment with this tag is
            // already in the manager, and commitNowAllowingStateLoss applies the transaction at
            // once, even after state is saved.
            if (supportFragmentManager.findFragmentByTag("customerAdvisorDialog") == null) {
                ft.add(mDialog, "customerAdvisorDialog")
            }
            ft.commitNowAllowingStateLoss()
        }
    }

    private fun initMenu() {
        rv_advisor_menu.layoutManager = GridLayoutManager(this, 4)
        rv_advisor_menu.adapter = adapterFilter
        adapterFilter.setListener {
            // Scrolls the menu into place and shows the dimming overlay before the popup opens;
            // the dismiss listener hides the overlay again.
            measureCustomer()
            view_mongolia.visibility = View.VISIBLE
            // viewType 0 entries open a single-choice list and viewType 1 opens the multi-criteria
            // panel; any other type only shows the popup.
            when (item.viewType) {
                0 -> {
                    onSingleClick(item)
                }
                1 -> {
                    onMultiClick()
                }
            }
            // Anchored under the title and shifted down by the menu's top position.
            popupWindow.showAsDropDown(
                advisor_title,
                0,
                rv_advisor_menu.top
            )
        }

        // Lets the popup take keyboard input and resize when the soft keyboard appears.
        popupWindow.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        popupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        popupWindow.setOnDismissListener {
            view_mongolia.visibility = View.GONE
            // 如果筛选条件全部重置，取消勾选状态。反之勾选
            val isEmpty = searchDTO.riskLevels.isEmpty() &&
                    searchDTO.lastTwentyAvgStart.isEmpty() &&
                    searchDTO.lastTwentyAvgEnd.isEmpty() &&
                    searchDTO.visitsNumsStart.isEmpty() &&
                    searchDTO.visitsNumsEnd.isEmpty() &&
                    searchDTO.tradeDateStart.isEmpty() &&
                    searchDTO.tradeDateEnd.isEmpty()
            // Only the first viewType 1 entry is marked; with no such entry the adapter is just
            // refreshed.
            adapterFilter.data.firstOrNull {
                it.viewType == 1
            }?.setSelect(!isEmpty)
            adapterFilter.notifyDataSetChanged()
        }
    }

    private fun onMultiClick() {
        CustomerFilterFactory.showMulti(this, popupWindow, view_root, menuCheckBox, {
            // Applying a new multi filter starts paging over, with pageIndex -1 and nextPageIndex
            // 1.
            searchDTO.pageIndex = -1
            searchDTO.nextPageIndex = 1
            result.forEach { module ->
                when (module.title) {
                    getString(R.string.customer_advisor_filter_rank) -> {
                        // Joins the selected values with commas and drops the trailing one, so
                        // values 1 and 3 give "1,3". With nothing selected the string stays empty
                        // and riskLevels is cleared.
                        var riskStr = ""
                        searchDTO.riskLevels = ""
                        module.getSelect().entries.forEach { riskStr += "${it.value}," }
                        if (riskStr.isNotEmpty()) {
                            if (riskStr[riskStr.length - 1] == ',') {
                                searchDTO.riskLevels = riskStr.substring(0, riskStr.length - 1)
                            }
                        }
                    }
                    getString(R.string.customer_advisor_filter_asset) -> {
                        // Start and end bounds are stored exactly as the module returns them,
                        // including empty ones.
                        searchDTO.lastTwentyAvgStart = module.getStart()
                        searchDTO.lastTwentyAvgEnd = module.getEnd()
                    }
                    getString(R.string.customer_advisor_filter_visit) -> {
                        searchDTO.visitsNumsStart = module.getStart()
                        searchDTO.visitsNumsEnd = module.getEnd()
                    }
                    getString(R.string.customer_advisor_date) -> {
                        searchDTO.tradeDateStart = module.getStart()
                        searchDTO.tradeDateEnd = module.getEnd()
                    }
                }
            }
            searchDTO.bch = Batch.copy(batch)
            searchDTO.bch?.eventId = "customerFiltration"
            mPresenter.queryCustomerData(this@CustomerAdvisorActivity, searchDTO)
        }, {
            // The second callback clears every multi-filter field, logs the clear as the JSON body
            // {"filtration":"clear"} URL-encoded as UTF-8, then reloads from page 1.
            searchDTO.bch = Batch.copy(batch)
            searchDTO.bch?.eventId = "customerFiltration"
            val data = mapOf("filtration" to "clear");
            searchDTO.bch?.reqContent = URLEncoder.encode(SlothGson.INSTANCE.toJson(data), "utf8")
            searchDTO.pageIndex = -1
            searchDTO.nextPageIndex = 1
            searchDTO.riskLevels = ""
            searchDTO.lastTwentyAvgStart = ""
            searchDTO.lastTwentyAvgEnd = ""
            searchDTO.visitsNumsStart = ""
            searchDTO.visitsNumsEnd = ""
            searchDTO.tradeDateStart = ""
            searchDTO.tradeDateEnd = ""
            mPresenter.queryCustomerData(this@CustomerAdvisorActivity, searchDTO)
        })
    }

    private fun onSingleClick(item: CustomerFilterModule) {
        CustomerFilterFactory.showSingleFilter(
            popupWindow,
            this,
            item.map,
            item.title,
            {
            // Runs only when the chosen title differs from the current one; picking the same title
            // again changes nothing and sends no query.
            if (item.title != this.title) {
                // 赋予新值
                item.title = this.title
                // Choosing the entry equal to hitTitle acts as clearing: the menu shows its
                // defaultTitle again and is deselected.
                if (this.title == item.hitTitle) {
                    item.setSelect(false)
                    item.title = item.defaultTitle
                } else {
                    item.title = this.title
                    item.setSelect(true)
                }
                // 通知刷新
                adapterFilter.notifyDataSetChanged()
                // 埋点
                val bch = Batch.copy(batch)
                bch?.eventId = item.tag
                // The event body is the mapped value of the chosen title, JSON-encoded and then
                // URL-encoded.
                bch?.reqContent = URLEncoder.encode(SlothGson.INSTANCE.toJson(mapOf("title" to item.map[this.title])), "utf8")
                // 数据
                searchDTO.nextPageIndex = 1
                searchDTO.bch = bch
                // 设置真实数据
                val filter = StringBuffer()
                // Builds the filter from every menu entry except the last, appending each entry's
                // mapped value for its current title plus a comma. For example, two entries
                // mapping to "A" and "B" ahead of the last entry give "A,B,"; an entry whose
                // current title has no value in its map adds nothing.
                for (i in 0 until adapterFilter.data.size - 1) {
                    if (adapterFilter.data[i].map[adapterFilter.data[i].title] != null) {
                        filter.append(adapterFilter.data[i].map[adapterFilter.data[i].title])
                        filter.append(",")
                    }
                }
                searchDTO.filter = filter.toString()
                // 加载数据
                mPresenter.queryCustomerData(this@CustomerAdvisorActivity, searchDTO)
            }

        })
    }

    /**
     * 测量列表位置
     */
    private fun measureCustomer() {
        // 测量列表
        rv_customer_list.getLocationOnScreen(intArrayOf(0, 0))
        // 滚动到筛选菜单位置
        scroll_view_advisor.scrollTo(0, rv_advisor_menu.top)
    }

    /**
     * 重置参数
     */
    private fun reset() {
        mPresenter.queryCensus()
        // The shared search state is reset before the query is sent with it.
        searchDTO.reset()
        // Each multi module loses its selections and range bounds, so the multi popup reopens
        // empty.
        for (module in menuCheckBox) {
            module.getSelect().clear()
            module.setStart("")
            module.setEnd("")
        }
        adapterFilter.resetFilter()
        mPresenter.queryCustomerData(this, searchDTO)
        mPresenter.queryCensus()
    }

    /**
     * 初始化列表控件
     */
    private fun initList() {
        adapter.setCanLoadMore(true)
        adapter.setCanShowFooter(true)
        adapter.setOnLoadMore {
            // A non-positive nextPageIndex means the last page was reached, since
            // setSearchCustomerData sets -1 there, so reaching the footer sends nothing.
            if (searchDTO.nextPageIndex > 0) {
                mPresenter.queryCustomerData(this@CustomerAdvisorActivity, searchDTO)
            }
        }
        rv_customer_list.layoutManager = LinearLayoutManager(this)
        rv_customer_list.adapter = adapter
        // 设置水印
        val auth = SavedUser.get()
        // The watermark draws the signed-in account over the full screen width and half its
        // height; without a saved user or its info no watermark is set.
        auth?.let {
            val userInfo = it.info
            userInfo?.let { info ->
                val width = getWidthPixels()
                val height = getHeightPixels() / 2
                fl_advisor_mark.background = MarkUtil.getMarkTextBitmapDrawable(this@CustomerAdvisorActivity, info.account, width, height)
            }
        }
    }

    override fun showFilterData(
        data: MutableList<CustomerFilterModule>,
        multi: MutableList<MultiFilterModule>
    ) {
        adapterFilter.setData(data)
        // The list is cleared and refilled in place instead of reassigned, so onMultiClick and
        // reset keep working on the same list object.
        menuCheckBox.clear()
        menuCheckBox.addAll(multi)
    }

    override fun showNoCustomData(b: Boolean) {
        // 显示或隐藏数据为空页面
        if (b) {
            // 清除已有数据
            adapter.clear()
            // 显示空数据
            showNoData(true, R.id.customer_no_data, null, "")
        } else {
            // 隐藏空数据
            showNoData(false)
        }
    }


    override fun showMsg(title: String, message: String?) {
        showMessage(title, message)
    }

    override fun setSearchCustomerData(info: RespCustomerIndex.Customers) {
        // 更新数据，若返回LastPage，不再加载
        if (info.list.isNullOrEmpty()) return
        info.list.forEach {
            it.isAdvisor = true
        }
        // Takes the server's next page, then overrides it with -1 on the last page so load-more
        // stops; the first- and last-page flags go to the adapter with the list.
        searchDTO.nextPageIndex = info.nextPage
        adapter.setDataWithClear(info.list, info.isLastPage, info.isFirstPage)
        if (info.isLastPage) {
            searchDTO.nextPageIndex = -1
        }
    }

    override fun onQueryCustomDataComplete() {
        // 隐藏加载页面
        showLoading(false)
        // 延迟关闭刷新，页码置为-1
        searchDTO.pageIndex = -1
        // The refresh spinner stops 500 ms later on the main thread; the null check covers the
        // view being gone by then.
        Handler(Looper.getMainLooper()).postDelayed({
            refresh_advisor?.let {
                it.isRefreshing = false
            }
        }, 500L)
    }

    override fun showLoadingAction(action: Boolean) {
        showLoading(action)
    }

    override fun showErrorAction(action: Boolean) {
        // 显示错误
        if (action) {
            // The retry callback repeats the query with the current search state, so filters and
            // paging position are kept.
            showError(action, R.id.fl_advisor, {
                mPresenter.queryCustomerData(this@CustomerAdvisorActivity, searchDTO)
            })
        } else {
            showError(false)
        }

    }

    override fun showCount(action: Boolean, dto: RespAdvisorCount.RespAdvisorCountDTO?) {
        // The banner shows only when the flag is true and a count object is present; it lists the
        // total, today's and this week's recommended counts, passing "0" as the fallback for each.
        if (action && dto != null) {
            ll_customer_advisor_tips.visibility = View.VISIBLE
            mDialog.setNewData(dto)
            tv_content.text =
                "推荐签约${StringUtil.getString(dto.allRecoCount, "0")}人,今日新推荐${
                    StringUtil.getString(
                        dto.currDayRecoCount, "0"
                    )
                }人;本周新推荐${StringUtil.getString(dto.weekRecoCount, "0")}人"
        } else {
            ll_customer_advisor_tips.visibility = View.GONE
        }
    }

    /**
     * Replaces the presenter created in onCreate.
     */
    override fun setPresenter(presenter: CustomerAdvisorContract.Presenter) {
        mPresenter = presenter
    }

}
