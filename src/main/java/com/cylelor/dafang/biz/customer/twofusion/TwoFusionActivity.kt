/*
 * Shows a filterable, paged customer list with a summary tip banner above it, and uses a presenter
 * through TwoFusionContract for the data. One CustomerSearchDTO carries the filter and paging
 * state for every query. The single-choice menu writes its filter string into it, and the
 * multi-condition popup writes the range and level fields. Presenter callbacks then update paging
 * and the list. The presenter must be set before onCreate reaches buildFilter, and reset() clears
 * the DTO, the menu and the popup selections before it asks again for the census and the first
 * page.
 */
package com.cylelor.dafang.biz.customer.twofusion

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
import com.cylelor.dafang.biz.customer.kechuangplate.adapter.CustomerListCommonAdapter
import com.cylelor.dafang.biz.customer.twofusion.dialog.CustomerTwoFusionDialog
import com.cylelor.dafang.extensions.getHeightPixels
import com.cylelor.dafang.extensions.getWidthPixels
import com.cylelor.dafang.homepages.customer.bean.CustomerSearchDTO
import com.cylelor.dafang.homepages.customer.filter.CustomerFilterFactory
import com.cylelor.dafang.homepages.customer.filter.adapter.AdapterFilter
import com.cylelor.dafang.homepages.customer.filter.module.CustomerFilterModule
import com.cylelor.dafang.homepages.customer.filter.module.MultiFilterModule
import com.cylelor.dafang.homepages.customer.filter.view.CustomerFilterPopupWindow
import com.cylelor.dafang.networks.models.Batch
import com.cylelor.dafang.networks.responses.RespCustomerIndex
import com.cylelor.dafang.networks.responses.RespTwoFusionCensus
import com.cylelor.dafang.persistent.SavedUser
import com.cylelor.dafang.utils.MarkUtil
import com.cylelor.dafang.utils.analysis.AnalyzeScene
import com.cylelor.dafang.utils.analysis.AnalyzeUtils
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.utils.RouterUtil
import com.calnonex.slothrestme.SlothGson
import kotlinx.android.synthetic.main.activity_customer_two_fusion.*

import java.net.URLEncoder

@Route(path = RouterUtil.ROUTER_ACTIVITY_CUSTOMER_TWO_FUSION)
@AnalyzeScene("/modules/customer/twofusion")
class TwoFusionActivity : BaseActivity(), TwoFusionContract.View {
    /**
     * Set only through setPresenter. Because it is lateinit, any call made before the presenter
     * registers throws.
     */
    private lateinit var mPresenter: TwoFusionContract.Presenter
    private lateinit var popupWindow: CustomerFilterPopupWindow
    /**
     * Backs the four-column filter menu. Entries with viewType 0 open a single-choice list, and
     * entries with viewType 1 open the multi-condition popup.
     */
    private val adapterFilter = AdapterFilter()
    private val adapter = CustomerListCommonAdapter()
    /**
     * Multi-condition modules supplied by showFilterData. They keep the user's selected keys and
     * start/end values between popup openings, and reset() empties them.
     */
    private val menuCheckBox = mutableListOf<MultiFilterModule>()
    /**
     * Shared request state for every query. When nextPageIndex is -1 or lower, the load-more
     * callback makes no further request.
     */
    private val searchDTO = CustomerSearchDTO()
    /**
     * One dialog instance is reused. showTips refreshes its data each time the census arrives.
     */
    private val mDialog = CustomerTwoFusionDialog()

    override fun setPresenter(presenter: TwoFusionContract.Presenter) {
        mPresenter = presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is created before the layout and before any mPresenter call, so it can
        // call setPresenter in time.
        TwoFusionPresenter(this)
        setContentView(R.layout.activity_customer_two_fusion)
        two_fusion_title.text = getString(R.string.customer_filter_two_fision)
        popupWindow = CustomerFilterPopupWindow(this)
        two_fusion_back.setOnClickListener {
            finish()
        }
        refresh_two_fusion.setOnRefreshListener {
            reset()
        }
        ll_customer_two_fusion_tips.setOnClickListener {
            // Batch.copy may return null, so the event id is set with a safe call and the event is
            // logged before the dialog opens.
            val bch = Batch.copy(batch)
            bch?.eventId = "Customer073"
            AnalyzeUtils.getInstance().onEvent(bch)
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
     * Runs on start and on pull-to-refresh. It requests the census tip, clears the DTO, the menu
     * selection and every multi-filter selection, then queries with the cleared DTO.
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
        mPresenter.queryCustomerData(this, searchDTO = searchDTO)
    }

    /**
     * The banner appears only when action is true and dto is non-null. The dialog gets the same
     * dto, so its contents match the banner text.
     */
    override fun showTips(action: Boolean, dto: RespTwoFusionCensus.RespTwoFusionCensusDTO?) {
        if (action && dto != null) {
            ll_customer_two_fusion_tips.visibility = View.VISIBLE
            mDialog.setNewData(dto)
            tv_content.text = "推荐开通" + dto.TJKT + ",推荐激活" + dto.TJJH + ";本月新开通" + dto.OPENCNT + ",新激活" + dto.ACTIVATECNT
        } else {
            ll_customer_two_fusion_tips.visibility = View.GONE
        }
    }

    private fun initList() {
        adapter.apply {
            canLoadMore = true
            canShowFooter = true
            // A page is loaded only while nextPageIndex is positive. setSearchCustomerData sets it
            // to -1 on the last page, which stops further loading.
            onLoadMore = {
                if (searchDTO.nextPageIndex > 0) mPresenter.queryCustomerData(this@TwoFusionActivity, searchDTO)
            }
        }
        rv_customer_list.layoutManager = LinearLayoutManager(this)
        rv_customer_list.adapter = adapter
        // Draws a watermark from the saved account name, as wide as the screen and half its
        // height. Nothing is drawn when there is no saved user or no user info.
        SavedUser.get()?.let {
            it.info?.let { info ->
                fl_two_fusion_mark.background = MarkUtil.getMarkTextBitmapDrawable(this, info.account, getWidthPixels(this), getHeightPixels(this) / 2)
            }
        }
    }

    private fun initMenu() {
        rv_two_fusion_menu.layoutManager = GridLayoutManager(this, 4)
        rv_two_fusion_menu.adapter = adapterFilter
        // Before the popup opens, the menu row is scrolled into place and both dim overlays are
        // shown. The popup content then depends on the tapped entry's viewType.
        adapterFilter.setListener {
            measureCustomer()
            view_mongolia.visibility = View.VISIBLE
            view_mongolia_bottom.visibility = View.VISIBLE
            // view type 0: single-choice filter, 1: multi-condition filter
            when (item.viewType) {
                0 -> {
                    onSingleClick(item)
                }
                1 -> {
                    onMultiClick()
                }
            }
            // The popup is anchored under the title, offset vertically by the menu row's top
            // position.
            popupWindow.showAsDropDown(two_fusion_title, 0, rv_two_fusion_menu.top)
        }
        popupWindow.apply {
            inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            // On dismiss, the overlays are hidden and the multi-condition entry is marked selected
            // if any of its eight DTO fields is non-empty. For example, if only creditEnd is set,
            // result is false and isSelect becomes true.
            setOnDismissListener {
                view_mongolia.visibility = View.GONE
                view_mongolia_bottom.visibility = View.GONE
                val result = searchDTO.riskLevel.isEmpty() &&
                        searchDTO.stockAge.isEmpty() &&
                        searchDTO.assetStart.isEmpty() &&
                        searchDTO.assetEnd.isEmpty() &&
                        searchDTO.creditStart.isEmpty() &&
                        searchDTO.creditEnd.isEmpty() &&
                        searchDTO.actDateStart.isEmpty() &&
                        searchDTO.actDateEnd.isEmpty()
                adapterFilter.data.find { it.viewType == 1 }?.isSelect = !result
                adapterFilter.notifyDataSetChanged()
            }
        }
    }

    private fun measureCustomer() {
        val location = intArrayOf(0,0)
        rv_customer_list.getLocationOnScreen(location)
        // Scrolls the outer scroll view to the menu's top so the popup drops below a visible menu
        // row.
        scroll_view_twofusion.scrollTo(0, rv_two_fusion_menu.top)
    }

    /**
     * In the callback, this is the chosen option. Nothing happens if the user picks the current
     * title again. Picking hitTitle turns the filter off: the entry goes back to defaultTitle and
     * is marked unselected.
     */
    private fun onSingleClick(item: CustomerFilterModule) {
        CustomerFilterFactory.showSingleFilter(popupWindow,
                this,
                item.map,
                item.title) {
            if (item.title != this.title) {
                item.title = this.title
                val result = this.title == item.hitTitle
                if (result) {
                    item.isSelect = false
                    item.title = item.defaultTitle
                } else {
                    item.title = this.title
                    item.isSelect = true
                }
                adapterFilter.notifyDataSetChanged()
                val bch = Batch.copy(batch)
                bch?.eventId = item.tag
                // The analytics payload is the JSON object {"title": mapped value}, URL-encoded.
                bch?.reqContent = URLEncoder.encode(SlothGson.toJson(
                        mapOf(
                                "title" to item.map[this.title]
                        )
                ), "utf8")
                // The filter changed, so paging starts again from page 1.
                searchDTO.nextPageIndex = 1
                searchDTO.bch = bch
                val sb = StringBuffer()
                // Skips the last menu entry. Every other entry whose current title maps to a value
                // adds that value and a comma, so values A and B give "A,B," with the trailing
                // comma kept. Entries whose title has no mapping add nothing.
                for (index in 0 until adapterFilter.data.size - 1) {
                    adapterFilter.data[index].let { module ->
                        if (module.map[module.title] != null) {
                            sb.append("${module.map[module.title]}")
                            sb.append(",")
                        }
                    }
                }
                searchDTO.filter = sb.toString()
                mPresenter.queryCustomerData(this@TwoFusionActivity, searchDTO = searchDTO)
            }
        }
    }

    /**
     * The first lambda applies the popup selections and the second clears them. Both reset paging
     * and query again.
     */
    private fun onMultiClick() {
        CustomerFilterFactory.showMulti(
                this,
                popupWindow,
                view_root,
                menuCheckBox,
                {
                    searchDTO.pageIndex = -1
                    searchDTO.nextPageIndex = 1
                    // Modules are matched to DTO fields by their localized title strings. A module
                    // whose title matches none of them is ignored.
                    result.forEach { module ->
                        when (module.title) {
                            getString(R.string.customer_filter_two_fision_rist_rank) -> {
                                var keys = ""
                                module.select.forEach { keyMap ->
                                    keys += keyMap.value
                                    keys += ","
                                }
                                // Joins the selected values and drops the final comma. Selecting
                                // values 1 and 3 builds "1,3," and stores "1,3", while selecting
                                // nothing stores "".
                                if (keys.isNotEmpty() && keys[keys.length - 1] == ',') {
                                    searchDTO.riskLevel = keys.substring(0, keys.length - 1)
                                } else {
                                    searchDTO.riskLevel = ""
                                }
                            }
                            getString(R.string.customer_filter_two_fision_age_of_strands) -> {
                                var keys = ""
                                module.select.forEach { keyMap ->
                                    keys += keyMap.value
                                    keys += ","
                                }
                                if (keys.isNotEmpty() && keys[keys.length - 1] == ',') {
                                    searchDTO.stockAge = keys.substring(0, keys.length - 1)
                                } else {
                                    searchDTO.stockAge = ""
                                }
                            }
                            // Range modules copy start and end as entered. Empty strings mean that
                            // bound is not set.
                            getString(R.string.customer_filter_two_fision_rjzc) -> {
                                searchDTO.assetStart = module.start
                                searchDTO.assetEnd = module.end
                            }
                            getString(R.string.customer_filter_two_fision_xyzhzc) -> {
                                searchDTO.creditStart = module.start
                                searchDTO.creditEnd = module.end
                            }
                            getString(R.string.customer_filter_two_fision_date) -> {
                                searchDTO.actDateStart = module.start
                                searchDTO.actDateEnd = module.end
                            }
                        }
                    }
                    searchDTO.bch = Batch.copy(batch)
                    searchDTO.bch?.eventId = "customerFiltration"
                    mPresenter.queryCustomerData(this@TwoFusionActivity, searchDTO = searchDTO)
                },
                {
                    searchDTO.bch = Batch.copy(batch)
                    searchDTO.bch?.eventId = "customerFiltration"
                    searchDTO.bch?.reqContent = URLEncoder.encode(SlothGson.toJson(
                            mapOf(
                                    "filtration" to "clear"
                            )
                    ), "utf8")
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
                    mPresenter.queryCustomerData(this@TwoFusionActivity, searchDTO = searchDTO)
                }
        )
    }

    private fun showTipsDialog() {
        // The dialog is added only if it is not already added and no fragment holds its tag.
        // commitNowAllowingStateLoss applies the change at once without throwing after the state
        // has been saved.
        if (!mDialog.isAdded) {
            val fm = supportFragmentManager
            val ft = fm.beginTransaction()
            if (fm
                            .findFragmentByTag("customerTwoFusionDialog") == null) {
                ft.add(mDialog, "customerTwoFusionDialog")
            }
            ft.commitNowAllowingStateLoss()
        }
    }

    /**
     * Replaces the menu entries and swaps in the new multi-condition modules.
     */
    override fun showFilterData(data: List<CustomerFilterModule>, multi: List<MultiFilterModule>) {
        adapterFilter.setData(data)
        menuCheckBox.clear()
        menuCheckBox.addAll(multi)
    }

    /**
     * With true, the list is emptied and the empty view is shown inside customer_no_data with no
     * subtitle.
     */
    override fun showNoCustomData(b: Boolean) {
        if (b) {
            adapter.clear()
            showNoData(true, R.id.customer_no_data, subTitle = "")
        } else {
            showNoData(false)
        }
    }

    override fun showMsg(string: String, message: String?) {
        showMessage(string, message)
    }

    /**
     * A null or empty page is ignored, which leaves the current list and nextPageIndex unchanged.
     * Otherwise the server's next page is stored, and -1 replaces it on the last page.
     */
    override fun setSearchCustomerData(info: RespCustomerIndex.Customers) {
        if (info.list.isNullOrEmpty())
            return
        searchDTO.nextPageIndex = info.nextPage
        adapter.setDataWithClear(info.list, info.isLastPage, info.isFirstPage)
        if (info.isLastPage) searchDTO.nextPageIndex = -1
    }

    /**
     * Hides the loader and stops the refresh spinner after 500 ms on the main looper. The null
     * check covers the view being gone by the time the delay runs.
     */
    override fun onQueryCustomDataComplete() {
        showLoading(false)
        searchDTO.pageIndex = -1
        Handler(Looper.getMainLooper()).postDelayed(
                Runnable {
                    if (refresh_two_fusion != null) {
                        refresh_two_fusion.isRefreshing = false
                    }
                }, 500)
    }

    override fun showLoadingAction(action: Boolean) {
        showLoading(action)
    }

    override fun showErrorAction(action: Boolean) {
        if (action) {
            // Retry reuses the current searchDTO, so filters and paging stay as they were when the
            // request failed.
            showError(action, R.id.fl_two_fusion) {
                mPresenter.queryCustomerData(this@TwoFusionActivity, searchDTO)
            }
        } else {
            showError(false)
        }
    }
}
