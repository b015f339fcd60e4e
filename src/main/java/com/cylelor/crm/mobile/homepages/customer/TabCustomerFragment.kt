/*
 * Runs the customer tab screen, which shows a summary header, a banner, quick-select shortcuts, a
 * module grid, customer groups, a filter menu and a paged customer list. The fragment is the View
 * side of TabCustomerContract: it asks mPresenter for data, and the presenter calls back through
 * the show/set methods, which fill the adapters and views. Every customer list query goes through
 * search(), which sends the shared searchDTO. Filter clicks, resetFilter and load-more each change
 * that object before calling search(). setPresenter must run before buildView, and popupWindow
 * only exists after onViewCreated, so the filter callbacks and onPause depend on that order.
 */
package com.cylelor.crm.mobile.homepages.customer

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.ViewFlipper
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.baseutils.BaseTabFragment
import com.cylelor.crm.mobile.extensions.dimen
import com.cylelor.crm.mobile.extensions.getHeightPixels
import com.cylelor.crm.mobile.extensions.getWidthPixels
import com.cylelor.crm.mobile.homepages.customer.adapter.AdapterCustomer
import com.cylelor.crm.mobile.homepages.customer.adapter.AdapterCustomerGroup
import com.cylelor.crm.mobile.homepages.customer.adapter.AdapterCustomerSelect
import com.cylelor.crm.mobile.homepages.customer.adapter.AdapterModuleGroup
import com.cylelor.crm.mobile.homepages.customer.bean.CustomerModuleGroupDTO
import com.cylelor.crm.mobile.homepages.customer.bean.CustomerSearchDTO
import com.cylelor.crm.mobile.homepages.customer.bean.CustomerSelectItem
import com.cylelor.crm.mobile.homepages.customer.filter.CustomerFilterFactory
import com.cylelor.crm.mobile.homepages.customer.filter.adapter.AdapterFilter
import com.cylelor.crm.mobile.homepages.customer.filter.module.CustomerFilterModule
import com.cylelor.crm.mobile.homepages.customer.filter.view.CustomerFilterPopupWindow
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.networks.models.Batch
import com.cylelor.crm.mobile.networks.models.CustomerGroup
import com.cylelor.crm.mobile.networks.responses.RespCustomerIndex
import com.cylelor.crm.mobile.networks.responses.RespPalace
import com.cylelor.crm.mobile.persistent.MyPreference
import com.cylelor.crm.mobile.persistent.SavedUser
import com.cylelor.crm.mobile.utils.AnimatorUtil
import com.cylelor.crm.mobile.utils.MarkUtil
import com.cylelor.crm.mobile.utils.RouterUtil
import com.cylelor.crm.mobile.utils.analysis.AnalyzeUtils
import com.cylelor.crm.mobile.widget.MySwipeRefreshLayout
import com.cylelor.crm.mobile.widget.StickyScrollView
import com.calnonex.slothrestme.SlothGson
import java.net.URLEncoder

class TabCustomerFragment : BaseTabFragment(), TabCustomerContract.View {

    /**
     * Assigned only through setPresenter. Any presenter call made before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mPresenter: TabCustomerContract.Presenter

    /**
     * Created in onViewCreated and shared by the single-choice and multi-choice filter dialogs,
     * which fill it through CustomerFilterFactory. onPause dismisses it.
     */
    private lateinit var popupWindow: CustomerFilterPopupWindow

    /**
     * The single query state for the customer list. Filter selections, paging and event data are
     * written into it, and search() hands it to the presenter.
     */
    private val searchDTO: CustomerSearchDTO = CustomerSearchDTO()
    /**
     * Backs the filter menu grid. Its items come from setFilterData, and each item's viewType
     * selects the dialog: 0 opens single choice and 1 opens multi choice.
     */
    private var adapter = AdapterFilter()
    private val adapterCustomer = AdapterCustomer()
    private val adapterModules = AdapterModuleGroup()
    private val adapterGroup = AdapterCustomerGroup()
    private val adapterSelect = AdapterCustomerSelect()

    /**
     * Stays true until the first showSelectData call. This lets onResume skip a duplicate
     * quick-select query, since buildView already issues one.
     */
    private var isFirst = true

    companion object {
        const val MODULE = "/tab/customer"
    }

    override fun isDarkStatusBar() = true

    override fun getFragmentTag(): String = MODULE

    /**
     * Clears code, sort and filter before any search can send searchDTO.
     */
    init {
        searchDTO.code = ""
        searchDTO.sort = ""
        searchDTO.filter = ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Below API 23 the root frame gets no top padding. On newer versions it is padded by
        // statusBarHeight so the content starts below the status bar.
        return inflater.inflate(R.layout.fragment_tab_customer, null).apply {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                findViewById<FrameLayout>(R.id.home_customer).setPadding(0, 0, 0, 0)
            } else {
                findViewById<FrameLayout>(R.id.home_customer).setPadding(0, statusBarHeight, 0, 0)
            }
        }
    }

    override fun setPresenter(presenter: TabCustomerContract.Presenter) {
        mPresenter = presenter
    }

    /**
     * Wires every static view and listener once, then shows the loading state before handing over
     * to the base class.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        popupWindow = CustomerFilterPopupWindow(view.context)

        requireView().findViewById<RecyclerView>(R.id.customer_group_rv).layoutManager = LinearLayoutManager(view.context)
                .apply {
                    orientation = LinearLayoutManager.HORIZONTAL
                }
        requireView().findViewById<RecyclerView>(R.id.customer_group_rv).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.customer_group_rv).adapter = (adapterGroup)

        // Minimum list height is the screen height minus two navigation bar heights and one tab
        // bar height. For example, 1920 − 132 − 132 − 150 = 1506 px. The empty-state frame below
        // gets the same height, so both take the same space.
        requireView().findViewById<RecyclerView>(R.id.customer_users_rv).minimumHeight = requireView().findViewById<RecyclerView>(R.id.customer_users_rv).context.getHeightPixels() -
                resources.getDimensionPixelSize(
                        R.dimen.navigation_bar_height) -
                resources.getDimensionPixelSize(
                        R.dimen.navigation_bar_height) -
                resources.getDimensionPixelSize(
                        R.dimen.tab_bar_height)


        requireView().findViewById<FrameLayout>(R.id.customer_users_no_data).layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                requireView().findViewById<RecyclerView>(R.id.customer_users_rv).minimumHeight)

        requireView().findViewById<RecyclerView>(R.id.customer_users_rv).layoutManager = LinearLayoutManager(view.context)
        requireView().findViewById<RecyclerView>(R.id.customer_users_rv).isNestedScrollingEnabled = false
        adapterCustomer.setCanLoadMore(true)
        adapterCustomer.setCanShowFooter(true)
        // Load-more only queries while nextPageIndex is positive. setSearchCustomerData sets it to
        // -1 after the last page, so scrolling past the end sends no request.
        adapterCustomer.setOnLoadMore {
            if (searchDTO.nextPageIndex > 0) {
                search()
            }
        }
        requireView().findViewById<RecyclerView>(R.id.customer_users_rv).adapter = adapterCustomer

        requireView().findViewById<RecyclerView>(R.id.customer_modules_rv).layoutManager = GridLayoutManager(view.context, 4)
        requireView().findViewById<RecyclerView>(R.id.customer_modules_rv).adapter = adapterModules

        requireView().findViewById<FrameLayout>(R.id.customer_search).setOnClickListener {
            RouterUtil.go(RestConstants.nativeModuleURL("/modules/customer/search"), view.context,
                    SlothGson.toJson(hashMapOf("cst" to "customer")))
        }

        requireView().findViewById<FrameLayout>(R.id.customer_litter_c).setOnClickListener {
            RouterUtil.go(RestConstants.notice())
        }

        // Pull-to-refresh rebuilds the whole screen. The spinner is turned off later in
        // onQueryCustomDataComplete.
        requireView().findViewById<MySwipeRefreshLayout>(R.id.customer_refresh).setOnRefreshListener {
            buildView()
        }

        requireView().findViewById<RelativeLayout>(R.id.rl_palace_root).setOnClickListener {
            // The analytics event is sent with a copy of batch, so the shared batch object is not
            // changed.
            AnalyzeUtils.getInstance().onEvent(Batch.copy(batch), "/modules/customer/twelveGrid")
            RouterUtil.go(RestConstants.nativeModuleURL("/modules/customer/twelveGrid"), view.context)
        }

        requireView().findViewById<AppCompatImageView>(R.id.iv_query_mark).setOnClickListener {
            showMessage("快捷筛选说明",
                getString(
                    R.string.customer_select_title_tips))
        }

        showLoading(true)

        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Rebuilds the screen. It runs on pull-to-refresh and on error retry. initFilter installs the
     * menu adapter and requests filter data, initBanner shows placeholder counts, and the
     * presenter queries fill the rest. resetFilter comes last, clearing all selections and issuing
     * the first customer search.
     */
    override fun buildView() {
        initFilter()
        initBanner()
        initSelect()

        // 显示水印
        SavedUser.get()?.info?.let { info ->
            requireView().findViewById<FrameLayout>(R.id.customer_watter_mask).background =
                    MarkUtil.getMarkTextBitmapDrawable(requireView().findViewById<RecyclerView>(R.id.customer_users_rv).context, info.account, requireView().findViewById<RecyclerView>(R.id.customer_users_rv).context.getWidthPixels(), requireView().findViewById<RecyclerView>(R.id.customer_users_rv).context.getHeightPixels() / 2)
        }

        // Each call below returns its data through a view callback: show12Palace, showBannerInfo,
        // setGroupData, setModuleData and showSelectData.
        mPresenter.query12palace()
        mPresenter.queryBannerData(context!!)
        mPresenter.createGroupData(context!!)
        mPresenter.createModuleData()
        mPresenter.querySelectData()
        resetFilter()
    }

    /**
     * When the user comes back to the tab, quick-select data is queried again. The first resume is
     * skipped because buildView has already asked for it.
     */
    override fun onResume() {
        if (!isFirst) {
            mPresenter.querySelectData()
        }
        super.onResume()
    }

    private fun initSelect() {
        val manger = LinearLayoutManager(context)
        manger.orientation = LinearLayoutManager.HORIZONTAL
        requireView().findViewById<RecyclerView>(R.id.rv_customer_select).layoutManager = manger
        requireView().findViewById<RecyclerView>(R.id.rv_customer_select).adapter = adapterSelect

        // Dismissing the quick-select panel saves "1" under customer_select_info. showSelectData
        // reads that key and keeps the panel hidden when there is no data.
        requireView().findViewById<AppCompatTextView>(R.id.tv_customer_select_cancel).setOnClickListener {
            MyPreference.save("customer_select_info", "1")
            requireView().findViewById<LinearLayout>(R.id.ll_customer_select).visibility = View.GONE
        }
    }


    /**
     * Shows a banner page with "--" in place of the counts until showBannerInfo replaces it. The
     * flipper is emptied first, so it only ever holds one page.
     */
    private fun initBanner() {
        requireView().findViewById<LinearLayout>(R.id.ll_customer_banner).setOnClickListener {
            AnalyzeUtils.getInstance().onEvent(batch, "Customer063")
            RouterUtil.go(RestConstants.MOT("场景展业"))
        }
        val view = View.inflate(context, R.layout.item_customer_banner, null)
        val tv1 = view.findViewById<AppCompatTextView>(R.id.tv_customer_banner_tag_2)
        val tv2 = view.findViewById<AppCompatTextView>(R.id.tv_customer_banner_content_1)
        val tv3 = view.findViewById<AppCompatTextView>(R.id.tv_customer_banner_content_2)
        tv1.text = resources.getString(R.string.customer_banner_tag)
        tv2.text = resources.getString(R.string.customer_banner_content_1)
        tv3.text = "" + "必做" + "--" + "/" + "业务机会" + "-- " + "(" + "我的订阅" + "--" + ")"
        requireView().findViewById<ViewFlipper>(R.id.vf_customer).removeAllViews()
        requireView().findViewById<ViewFlipper>(R.id.vf_customer).addView(view)
    }

    /**
     * Builds the same banner page as initBanner, but with the real counts. For example, mustStr
     * "3", chanceStr "5" and subNum "2" give "必做3/业务机会5 (我的订阅2)".
     */
    override fun showBannerInfo(mustStr: String, chanceStr: String, subNum: String) {
        val view = View.inflate(context, R.layout.item_customer_banner, null)
        val tv1 = view.findViewById<AppCompatTextView>(R.id.tv_customer_banner_tag_2)
        val tv2 = view.findViewById<AppCompatTextView>(R.id.tv_customer_banner_content_1)
        val tv3 = view.findViewById<AppCompatTextView>(R.id.tv_customer_banner_content_2)
        tv1.text = resources.getString(R.string.customer_banner_tag)
        tv2.text = resources.getString(R.string.customer_banner_content_1)
        tv3.text = "" + "必做" + mustStr + "/" + "业务机会" + chanceStr + " " + "(" + "我的订阅" + subNum + ")"
        requireView().findViewById<ViewFlipper>(R.id.vf_customer).removeAllViews()
        requireView().findViewById<ViewFlipper>(R.id.vf_customer).addView(view)
    }

    override fun onPause() {
        super.onPause()
        // Dismissing here also runs the dismiss listener from initFilter, which fades out the
        // overlay and recomputes the multi-filter highlight.
        popupWindow.dismiss()
    }

    /**
     * Each menu item is marked unselected and its title goes back to defaultTitle. searchDTO is
     * then reset and a fresh first-page search is sent.
     */
    override fun resetFilter() {
        for (i in adapter.data) {
            i.select = false
            i.title = i.defaultTitle
        }
        searchDTO.reset()
        this.search()
    }

    override fun show12Palace(info: RespPalace.RespPalaceDTO) {
        requireView().findViewById<AppCompatTextView>(R.id.tv_customer_num).text = info.customerNums
        requireView().findViewById<AppCompatTextView>(R.id.tv_customer_net_asset).text = info.netFund
        requireView().findViewById<AppCompatTextView>(R.id.tv_customer_general_asset).text = info.assetAll
        requireView().findViewById<AppCompatTextView>(R.id.tv_customer_general_commission).text = info.cleanFareAll
        requireView().findViewById<AppCompatTextView>(R.id.tv_customer_general_income).text = info.incomeAll
        requireView().findViewById<AppCompatTextView>(R.id.tv_customer_refresh_date).text = info.tradeDate
        // An assetAllUnit of "1" labels total assets in 亿. Any other value, including empty,
        // labels them in 万.
        if (info.assetAllUnit.isNotEmpty()) {
            if (info.assetAllUnit == "1") {
                requireView().findViewById<AppCompatTextView>(R.id.tv_customer_general_asset_title).text = getString(R.string.customer_general_asset) + "(" + "亿" + ")"
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.tv_customer_general_asset_title).text = getString(R.string.customer_general_asset) + "(" + "万" + ")"
            }
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tv_customer_general_asset_title).text = getString(R.string.customer_general_asset) + "(" + "万" + ")"
        }
    }

    /**
     * Depends on context!!, so it throws if called while the fragment is detached.
     */
    override fun search() {
        mPresenter.queryCustomData(context!!, searchDTO)
    }

    override fun setModuleData(data: List<CustomerModuleGroupDTO>) {
        adapterModules.setData(data)
    }

    override fun setGroupData(data: MutableList<CustomerGroup>) {
        if (data.isNotEmpty()) {
            adapterGroup.setData(data)
            requireView().findViewById<FrameLayout>(R.id.customer_group).visibility = View.VISIBLE
        } else {
            requireView().findViewById<FrameLayout>(R.id.customer_group).visibility = View.GONE
        }
    }

    /**
     * A null or empty page returns early and leaves the list and nextPageIndex as they were.
     * Otherwise the next page number is stored and the adapter gets the first/last-page flags. For
     * example, nextPage 3 with isLastPage false lets load-more request page 3, while isLastPage
     * true sets -1 and stops further loading.
     */
    override fun setSearchCustomerData(data: RespCustomerIndex.Customers) {
        if (data.list.isNullOrEmpty()) {
            return
        }
        searchDTO.nextPageIndex = data.nextPage
        adapterCustomer.setDataWithClear(data.list, data.isLastPage, data.isFirstPage)
        if (data.isLastPage) {
            searchDTO.nextPageIndex = -1
        }
    }

    /**
     * True clears the customer list before showing the empty state, so rows from an earlier search
     * do not stay under it.
     */
    override fun showNoCustomData(action: Boolean) {
        when (action) {
            true -> {
                adapterCustomer.clear()
                showNoData(true, R.drawable.ic_42018, null, "")
            }
            else -> {
                showNoData(false)
            }
        }
    }

    /**
     * The retry action shows loading and reruns the full buildView, not just the customer query.
     */
    override fun showErrorAction(action: Boolean, resId: Int) {
        when (action) {
            true -> {
                showError(true, resId) {
                    showLoading(true)
                    buildView()
                }
            }
            else -> {
                showError(false, resId)
            }
        }
    }

    override fun showLoadingAction(action: Boolean) {
        showLoading(action)
    }

    override fun showMsg(title: String, info: String?) {
        showMessage(title, info)
    }

    /**
     * Runs after each customer query. It hides loading, sets pageIndex to -1 and passes the filter
     * bar's top offset to isFirst.
     */
    override fun onQueryCustomDataComplete() {
        showLoading(false)
        searchDTO.pageIndex = -1

        if (requireView().findViewById<RelativeLayout>(R.id.customer_filter) != null) {
            isFirst(requireView().findViewById<RelativeLayout>(R.id.customer_filter).top)
        }

        // The spinner is cleared after 500 ms. view?. is used because the fragment's view may
        // already be gone by then.
        Handler(Looper.getMainLooper()).postDelayed({
            view?.findViewById<MySwipeRefreshLayout>(R.id.customer_refresh)?.isRefreshing = false
        }, 500)
    }

    /**
     * 显示蒙层
     *
     * @param isShow true为显示蒙层
     */
    private fun showMongolia(isShow: Boolean) {
        if (isShow) {
            val mongoliaView = requireView().findViewById<View>(R.id.view_mongolia)
            AnimatorUtil.alphaIn(mongoliaView)
        } else {
            val mongoliaView = requireView().findViewById<View>(R.id.view_mongolia)
            AnimatorUtil.alphaOut(mongoliaView)
        }
    }

    /**
     * 注册菜单监听
     */
    private fun initFilter() {
        // A menu click first scrolls the filter bar to its pinned position and fades in the
        // overlay. It then loads the dialog for the item's viewType and opens the popup below the
        // navigation bar, offset by dimen_44. Any other viewType still opens the popup, but no new
        // content is loaded into it.
        requireView().findViewById<RecyclerView>(R.id.rv_customer_menu).layoutManager = GridLayoutManager(context, 4)
        requireView().findViewById<RecyclerView>(R.id.rv_customer_menu).adapter = adapter
        mPresenter.queryFilterData(context!!)
        adapter.setListener {
            measureCustomer()
            showMongolia(true)
            /**
             * 0 为单选
             * 1 为多选
             */
            when (it.item.viewType) {
                0 -> {
                    this.onSingleClick(it.item)
                }
                1 -> {
                    this.onMultiClick()
                }
            }
            popupWindow.showAsDropDown(requireView().findViewById<RelativeLayout>(R.id.customer_navigation_bar), 0, context!!.dimen(R.dimen.dimen_44))
        }
        // INPUT_METHOD_NEEDED with ADJUST_RESIZE lets the keyboard open over the popup for the
        // range fields of the multi filter.
        popupWindow.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        popupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        popupWindow.setOnDismissListener {
            showMongolia(false)
            // The multi-choice menu item is highlighted when any of the eight selection or range
            // fields in searchDTO is non-empty. Only the first item with viewType 1 is updated.
            val isSelect = !(searchDTO.selectFilterDt.isEmpty() &&
                    searchDTO.selectFilterPh.isEmpty() &&
                    searchDTO.fzStart.isEmpty() &&
                    searchDTO.fzEnd.isEmpty() &&
                    searchDTO.otherStart.isEmpty() &&
                    searchDTO.otherEnd.isEmpty() &&
                    searchDTO.serviceStart.isEmpty() &&
                    searchDTO.serviceEnd.isEmpty())
            adapter.data.find { it.viewType == 1 }?.select = isSelect

            this.adapter.notifyDataSetChanged()
        }
    }

    /**
     * 测量客户列表的相对位置、判断是否滑动到吸顶
     */
    private fun measureCustomer() {
        // Reads the filter bar's on-screen position. A y of dimen_69 or more means it is not yet
        // pinned, so the root scrolls to the bar's top. For example, with dimen_69 at 207 px, a
        // bar at y = 900 causes a scroll and a bar at y = 150 does not.
        val customerIntArray: IntArray = intArrayOf(0, 0)
        requireView().findViewById<RelativeLayout>(R.id.customer_filter).getLocationOnScreen(customerIntArray)
        if (customerIntArray[1] >= resources.getDimension(R.dimen.dimen_69)) {
            // 筛选栏尚未吸顶时,滚动到筛选栏的位置
            requireView().findViewById<StickyScrollView>(R.id.customer_root).scrollTo(0, requireView().findViewById<RelativeLayout>(R.id.customer_filter).top)
        }
    }

    /**
     * 设置单选弹窗数据
     *
     * @param item      菜单数据
     */
    private fun onSingleClick(item: CustomerFilterModule) {
        // The callback only acts when the picked title differs from the current one. Picking
        // hitTitle clears the item and restores defaultTitle; any other pick marks the item
        // selected. A copy of batch is tagged with the item's tag and a URL-encoded JSON of the
        // mapped value. Paging then restarts at 1 and a search is sent.
        CustomerFilterFactory.showSingleFilter(popupWindow, context!!, item.map, item.title) {
            if (item.title != it.title) {
                item.title = it.title
                when (it.title == item.hitTitle) {
                    true -> {
                        item.select = false
                        item.title = item.defaultTitle
                    }
                    else -> {
                        item.title = it.title
                        item.select = true
                    }
                }
                adapter.notifyDataSetChanged()
                val b = Batch.copy(batch)
                b?.eventId = item.tag
                b?.reqContent = URLEncoder.encode(SlothGson.toJson(mapOf("title" to item.map[it.title])), "utf8")
                searchDTO.nextPageIndex = 1
                searchDTO.bch = b
                val buffer = StringBuffer()
                // Joins map[title] for every menu item except the last, with a comma after each,
                // and then drops the final comma. For example, codes "a" and "b" give "a,b," and
                // then "a,b".
                for (i in 0 until adapter.data.size - 1) {
                    buffer.append(adapter.data[i].map[adapter.data[i].title]).append(",")
                }
                searchDTO.filter = buffer.substring(0, buffer.length - 1)
                showLoading(true)
                this.search()
            }
        }
    }

    /**
     * 设置数据
     */
    override fun setFilterData(data: List<CustomerFilterModule>) {
        // Replaces the menu items used by the click listener, resetFilter and the filter string
        // built in onSingleClick.
        adapter.data = data
    }

    private fun onMultiClick() {
        // Both callbacks do the same thing: show loading, search with the searchDTO the dialog has
        // edited, and close the popup.
        CustomerFilterFactory.showMultiFilter(popupWindow, context!!, searchDTO, requireView().findViewById<FrameLayout>(R.id.home_customer), batch, {
            showLoading(true)
            this.search()
            popupWindow.dismiss()
        }, {
            showLoading(true)
            this.search()
            popupWindow.dismiss()
        })
    }

    /**
     * Clears isFirst so that later resumes query again. With no data, the panel stays hidden if
     * the user dismissed it before; otherwise it shows the tips, the cancel button and the no-data
     * image, and hides the list. With data, the list is shown whatever the saved preference says.
     */
    override fun showSelectData(data: MutableList<CustomerSelectItem>?) {
        isFirst = false
        if (data.isNullOrEmpty()) {
            if (MyPreference.get("customer_select_info") == "1") {
                requireView().findViewById<LinearLayout>(R.id.ll_customer_select).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.ll_customer_select).visibility = View.VISIBLE
                requireView().findViewById<AppCompatImageView>(R.id.iv_customer_select_tips).visibility = View.VISIBLE
                requireView().findViewById<AppCompatTextView>(R.id.tv_customer_select_cancel).visibility = View.VISIBLE
                requireView().findViewById<AppCompatImageView>(R.id.iv_customer_select_nodata).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.rv_customer_select).visibility = View.GONE
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_customer_select).visibility = View.VISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.iv_customer_select_tips).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.tv_customer_select_cancel).visibility = View.GONE
            requireView().findViewById<AppCompatImageView>(R.id.iv_customer_select_nodata).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rv_customer_select).visibility = View.VISIBLE
            adapterSelect.setData(data)
        }
    }
}
