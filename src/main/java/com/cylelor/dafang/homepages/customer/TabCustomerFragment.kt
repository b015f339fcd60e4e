package com.cylelor.dafang.homepages.customer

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

import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseTabFragment
import com.cylelor.dafang.extensions.dimen
import com.cylelor.dafang.extensions.getHeightPixels
import com.cylelor.dafang.extensions.getWidthPixels
import com.cylelor.dafang.homepages.customer.adapter.AdapterCustomer
import com.cylelor.dafang.homepages.customer.adapter.AdapterCustomerGroup
import com.cylelor.dafang.homepages.customer.adapter.AdapterCustomerSelect
import com.cylelor.dafang.homepages.customer.adapter.AdapterModuleGroup
import com.cylelor.dafang.homepages.customer.bean.CustomerModuleGroupDTO
import com.cylelor.dafang.homepages.customer.bean.CustomerSearchDTO
import com.cylelor.dafang.homepages.customer.bean.CustomerSelectItem
import com.cylelor.dafang.homepages.customer.filter.CustomerFilterFactory
import com.cylelor.dafang.homepages.customer.filter.adapter.AdapterFilter
import com.cylelor.dafang.homepages.customer.filter.module.CustomerFilterModule
import com.cylelor.dafang.homepages.customer.filter.view.CustomerFilterPopupWindow
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.models.Batch
import com.cylelor.dafang.networks.models.CustomerGroup
import com.cylelor.dafang.networks.responses.RespCustomerIndex
import com.cylelor.dafang.networks.responses.RespPalace
import com.cylelor.dafang.persistent.MyPreference
import com.cylelor.dafang.persistent.SavedUser
import com.cylelor.dafang.utils.AnimatorUtil
import com.cylelor.dafang.utils.MarkUtil
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.analysis.AnalyzeUtils
import com.cylelor.dafang.widget.MySwipeRefreshLayout
import com.cylelor.dafang.widget.StickyScrollView
import com.calnonex.slothrestme.SlothGson

import java.net.URLEncoder

class TabCustomerFragment : BaseTabFragment(), TabCustomerContract.View {

    private lateinit var mPresenter: TabCustomerContract.Presenter
    private lateinit var popupWindow: CustomerFilterPopupWindow

    /**
     * Holds the query state: filter string, page indexes and analytics batch. Filter callbacks,
     * paging and resets all change it, and queryCustomData reads it.
     */
    private val searchDTO = CustomerSearchDTO()
    private var adapter = AdapterFilter()
    private val adapterCustomer = AdapterCustomer()
    private val adapterModules = AdapterModuleGroup()
    private val adapterGroup = AdapterCustomerGroup()
    private val adapterSelect = AdapterCustomerSelect()

    /**
     * Stays true until the first showSelectData callback. Until then onResume does not query the
     * quick-select data again.
     */
    private var isFirst = true

    /**
     * Starts code, sort and filter as blank strings so the first query never sends unset values.
     */
    init {
        searchDTO.code = ""
        searchDTO.sort = ""
        searchDTO.filter = ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_tab_customer, null)!!
        // Below API 23 the root frame gets no top padding. From API 23 on it is padded by
        // statusBarHeight so content sits under the status bar.
        if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            view.findViewById<FrameLayout>(com.cylelor.crm.mobile.R.id.home_customer).setPadding(0,0,0,0)
        }else {
            view.findViewById<FrameLayout>(com.cylelor.crm.mobile.R.id.home_customer).setPadding(0, statusBarHeight, 0, 0)
        }

        return view
    }

    override fun setPresenter(presenter: TabCustomerContract.Presenter) {
        mPresenter = presenter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        popupWindow = CustomerFilterPopupWindow(view.context)

        // The group strip scrolls horizontally, with nested scrolling off so it does not compete
        // with the outer sticky scroll view.
        requireView().findViewById<RecyclerView>(R.id.customer_group_rv).layoutManager = LinearLayoutManager(view.context).apply {
            orientation = RecyclerView.HORIZONTAL
        }

        requireView().findViewById<RecyclerView>(R.id.customer_group_rv).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView>(R.id.customer_group_rv).adapter = adapterGroup

        // The customer list is at least screen height minus two navigation_bar_height and one
        // tab_bar_height. For example, a 2000 px screen with 100 px bars and a 120 px tab bar
        // gives 1680 px.
        requireView().findViewById<RecyclerView>(R.id.customer_users_rv).minimumHeight = requireView().findViewById<RecyclerView>(R.id.customer_users_rv).context.getHeightPixels() - resources.getDimensionPixelSize(R.dimen.navigation_bar_height) - resources.getDimensionPixelSize(R.dimen.navigation_bar_height) - resources.getDimensionPixelSize(R.dimen.tab_bar_height)
        // The no-data frame is given match-parent width (-1) and the same minimum height, so the
        // empty state fills the list area.
        requireView().findViewById<FrameLayout>(R.id.customer_users_no_data).layoutParams = FrameLayout.LayoutParams(-1, requireView().findViewById<RecyclerView>(R.id.customer_users_rv).minimumHeight)
        requireView().findViewById<RecyclerView>(R.id.customer_users_rv).layoutManager = LinearLayoutManager(view.context)
        requireView().findViewById<RecyclerView>(R.id.customer_users_rv).isNestedScrollingEnabled = false
        adapterCustomer.setCanLoadMore(true)
        adapterCustomer.setCanShowFooter(true)
        // Load-more only fires while nextPageIndex is positive. setSearchCustomerData sets it to
        // -1 on the last page, so scrolling past the end sends no more queries.
        adapterCustomer.setOnLoadMore {
            if (searchDTO.nextPageIndex > 0) {
                search()
            }
        }
        requireView().findViewById<RecyclerView>(R.id.customer_users_rv).adapter = adapterCustomer

        // Modules are laid out in a four-column grid.
        requireView().findViewById<RecyclerView>(R.id.customer_modules_rv).layoutManager = GridLayoutManager(view.context, 4)
        requireView().findViewById<RecyclerView>(R.id.customer_modules_rv).adapter = adapterModules

        requireView().findViewById<FrameLayout>(R.id.customer_search).setOnClickListener {
            // Opens the search module, passing the JSON of {"cst":"customer"} as its argument.
            RouterUtil.go(RestConstants.nativeModuleURL("/modules/customer/search"), view.context, SlothGson.toJson(hashMapOf("cst" to "customer")))
        }

        requireView().findViewById<FrameLayout>(R.id.customer_litter_c).setOnClickListener {
            RouterUtil.go(RestConstants.notice())
        }

        // Pull-to-refresh rebuilds the whole tab. This also resets every filter through
        // resetFilter.
        requireView().findViewById<MySwipeRefreshLayout>(R.id.customer_refresh).setOnRefreshListener {
            buildView()
        }

        requireView().findViewById<RelativeLayout>(R.id.rl_palace_root).setOnClickListener {
            // Logs the event on a copy of batch before routing, so the fragment's own batch is
            // left unchanged.
            AnalyzeUtils.getInstance().onEvent(Batch.copy(batch), "/modules/customer/twelveGrid")
            RouterUtil.go(RestConstants.nativeModuleURL("/modules/customer/twelveGrid"), view.context)
        }

        requireView().findViewById<AppCompatImageView>(R.id.iv_query_mark).setOnClickListener {
            showMessage("快捷筛选说明", getString(R.string.customer_select_title_tips))
        }

        // The loading state is shown before super.onViewCreated. onQueryCustomDataComplete later
        // turns it off.
        showLoading(true)
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Rebuilds every section and then queries each data source. It is used for the first load,
     * pull-to-refresh and error retry.
     */
    override fun buildView() {
        initFilter()
        initBanner()
        initSelect()
        // When a saved user exists, sets the mask frame's background to a watermark of the account
        // text, sized to full screen width and half the screen height.
        SavedUser.get()?.info?.let { info ->
            requireView().findViewById<FrameLayout>(R.id.customer_watter_mask).background = MarkUtil.getMarkTextBitmapDrawable(requireView().findViewById<RecyclerView>(R.id.customer_users_rv).context, info.account, requireView().findViewById<RecyclerView>(R.id.customer_users_rv).context.getWidthPixels(), requireView().findViewById<RecyclerView>(R.id.customer_users_rv).context.getHeightPixels() / 2)
        }

        // Each presenter query answers through its own view callback. resetFilter runs last, so
        // the list query always starts unfiltered.
        mPresenter.query12palace()
        mPresenter.queryBannerData(context!!)
        mPresenter.createGroupData(context!!)
        mPresenter.createModuleData()
        mPresenter.querySelectData()
        resetFilter()
    }

    override fun onResume() {
        // After the first quick-select result has arrived, every resume fetches that data again.
        if (!isFirst) {
            mPresenter.querySelectData()
        }
        super.onResume()
    }

    private fun initSelect() {
        requireView().findViewById<RecyclerView>(R.id.rv_customer_select).layoutManager = LinearLayoutManager(context).apply { orientation = RecyclerView.HORIZONTAL }
        requireView().findViewById<RecyclerView>(R.id.rv_customer_select).adapter = adapterSelect
        requireView().findViewById<AppCompatTextView>(R.id.tv_customer_select_cancel).setOnClickListener {
            // Saving "1" under customer_select_info remembers the dismissal. showSelectData then
            // keeps the empty panel hidden.
            MyPreference.save("customer_select_info", "1")
            requireView().findViewById<LinearLayout>(R.id.ll_customer_select).visibility = View.GONE
        }
    }

    private fun initBanner() {

        // Tapping the banner logs Customer063 and then routes to the scene module.
        requireView().findViewById<LinearLayout>(R.id.ll_customer_banner).setOnClickListener {
            AnalyzeUtils.getInstance().onEvent(batch, "Customer063")
            RouterUtil.go(RestConstants.MOT("场景展业"))
        }

        val view = View.inflate(context, R.layout.item_customer_banner, null)
        val tv_tag = view.findViewById<AppCompatTextView>(R.id.tv_customer_banner_tag_2)
        val tv_cont_1 = view.findViewById<AppCompatTextView>(R.id.tv_customer_banner_content_1)
        val tv_cont_2 = view.findViewById<AppCompatTextView>(R.id.tv_customer_banner_content_2)
        tv_tag.text = resources.getString(R.string.customer_banner_tag)
        tv_cont_1.text = resources.getString(R.string.customer_banner_content_1)
        // The counts are shown as dashes until showBannerInfo rebuilds the banner with the
        // presenter's numbers.
        tv_cont_2.text = "必做--/业务机会-- (我的订阅--)"
        // The flipper is cleared before adding, so it only ever holds one banner page.
        requireView().findViewById<ViewFlipper>(R.id.vf_customer).removeAllViews()
        requireView().findViewById<ViewFlipper>(R.id.vf_customer).addView(view)
    }

    override fun onPause() {
        super.onPause()
        // Dismissing the popup on pause also triggers its dismiss listener, which fades out the
        // overlay and updates the multi-filter highlight.
        popupWindow.dismiss()
    }

    /**
     * Returns every filter chip to its default title and unselected state, resets searchDTO and
     * queries again.
     */
    override fun resetFilter() {
        adapter.data.forEach {
            it.isSelect = false
            it.title = it.defaultTitle
        }

        searchDTO.reset()
        search()
    }

    override fun show12Palace(info: RespPalace.RespPalaceDTO) {
        requireView().findViewById<AppCompatTextView>(R.id.tv_customer_num).text = info.customerNums
        requireView().findViewById<AppCompatTextView>(R.id.tv_customer_net_asset).text = info.netFund
        requireView().findViewById<AppCompatTextView>(R.id.tv_customer_general_asset).text = info.assetAll
        requireView().findViewById<AppCompatTextView>(R.id.tv_customer_general_commission).text = info.cleanFareAll
        requireView().findViewById<AppCompatTextView>(R.id.tv_customer_general_income).text = info.incomeAll
        requireView().findViewById<AppCompatTextView>(R.id.tv_customer_refresh_date).text = info.tradeDate

        // assetAllUnit "1" labels the asset total with the 亿 suffix. Any other value, empty
        // included, uses 万.
        if (info.assetAllUnit.isNotEmpty() && info.assetAllUnit == "1") {
            requireView().findViewById<AppCompatTextView>(R.id.tv_customer_general_asset_title).text = getString(R.string.customer_general_asset) + "(亿)"
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.tv_customer_general_asset_title).text = getString(R.string.customer_general_asset) + "(万)"
        }
    }

    override fun search() {
        mPresenter.queryCustomData(context!!, searchDTO)
    }


    override fun setModuleData(data: MutableList<CustomerModuleGroupDTO>) {
        adapterModules.setData(data)
    }

    override fun setGroupData(data: MutableList<CustomerGroup>) {
        // An empty group list hides the whole group frame instead of showing an empty strip.
        if (data.isNotEmpty()) {
            adapterGroup.setData(data)
            requireView().findViewById<FrameLayout>(R.id.customer_group).visibility = View.VISIBLE
        } else {
            requireView().findViewById<FrameLayout>(R.id.customer_group).visibility = View.GONE
        }
    }

    /**
     * An empty page returns at once and leaves nextPageIndex and the adapter unchanged. Clearing
     * the list is left to showNoCustomData.
     */
    override fun setSearchCustomerData(data: RespCustomerIndex.Customers) {
        if (data.list.isNullOrEmpty()) {
            return
        }

        // For example, nextPage 3 on a page that is not the last sets nextPageIndex to 3, so
        // load-more requests page 3. When isLastPage is true, the index is overwritten with -1.
        searchDTO.nextPageIndex = data.nextPage
        // isFirstPage tells the adapter to replace its items instead of appending. isLastPage
        // controls its footer.
        adapterCustomer.setDataWithClear(data.list, data.isLastPage, data.isFirstPage)
        if (data.isLastPage) {
            searchDTO.nextPageIndex = -1
        }
    }

    override fun onQueryCustomDataComplete() {
        showLoading(false)
        searchDTO.pageIndex = -1

        view?.findViewById<RelativeLayout>(R.id.customer_filter)?.top?.let { isFirst(it) }
        // The refresh spinner stops 500 ms later. The view is looked up null-safely because the
        // fragment's view may be gone by then.
        Handler(Looper.getMainLooper()).postDelayed({
            view?.findViewById<MySwipeRefreshLayout>(R.id.customer_refresh)?.isRefreshing = false
        }, 500)
    }

    /**
     * Rebuilds the banner page with live counts. For example, "3", "5" and "2" give "必做3/业务机会5
     * (我的订阅2)".
     */
    override fun showBannerInfo(mustStr: String, chanceStr: String, subNum: String) {
        val view = View.inflate(context, R.layout.item_customer_banner, null)
        val tv_tag = view.findViewById<AppCompatTextView>(R.id.tv_customer_banner_tag_2)
        val tv_cont_1 = view.findViewById<AppCompatTextView>(R.id.tv_customer_banner_content_1)
        val tv_cont_2 = view.findViewById<AppCompatTextView>(R.id.tv_customer_banner_content_2)
        tv_tag.text = resources.getString(R.string.customer_banner_tag)
        tv_cont_1.text = resources.getString(R.string.customer_banner_content_1)
        tv_cont_2.text = "必做${mustStr}/业务机会${chanceStr} (我的订阅${subNum})"
        requireView().findViewById<ViewFlipper>(R.id.vf_customer).removeAllViews()
        requireView().findViewById<ViewFlipper>(R.id.vf_customer).addView(view)
    }

    override fun showNoCustomData(action: Boolean) {
        if (action) {
            // Clears the list before showing the empty state inside customer_users_no_data, so
            // rows from the last query do not stay visible.
            adapterCustomer.clear()
            showNoData(true, com.cylelor.crm.mobile.R.id.customer_users_no_data, null, "")
        } else {
            showNoData(false)
        }
    }

    override fun showErrorAction(action: Boolean, resId: Int) {
        if (action) {
            // Retry shows the loading state and runs buildView again, repeating every query.
            showError(true, resId, {
                showLoading(true)
                buildView()
            })
        } else {
            showError(false, resId)
        }
    }

    override fun showLoadingAction(action: Boolean) {
        showLoading(action)
    }

    override fun showMsg(title: String, info: String?) {
        showMessage(title, info)
    }

    /**
     * Fades the dim overlay in while a filter popup is open and out when it closes.
     */
    private fun showMongolia(action: Boolean) {
        if (action) {
            AnimatorUtil.alphaIn(requireView().findViewById(R.id.view_mongolia))
        } else {
            AnimatorUtil.alphaOut(requireView().findViewById(R.id.view_mongolia))
        }
    }

    /**
     * The filter chips use a four-column grid. Their data arrives later through setFilterData.
     */
    private fun initFilter() {
        requireView().findViewById<RecyclerView>(R.id.rv_customer_menu).layoutManager = GridLayoutManager(context, 4)
        requireView().findViewById<RecyclerView>(R.id.rv_customer_menu).adapter = adapter
        mPresenter.queryFilterData(context!!)

        // Tapping a chip scrolls the filter bar into place and dims the content. viewType 0 opens
        // a single-choice list and 1 opens the multi-criteria form; then the popup drops below the
        // navigation bar, offset by dimen_44.
        adapter.setListener {
            measureCustomer()
            showMongolia(true)
            when (item.viewType) {

                0 -> onSingleClick(item)
                1 -> onMultiClick()
            }
            popupWindow.showAsDropDown(requireView().findViewById<RelativeLayout>(R.id.customer_navigation_bar), 0, dimen(context!!, R.dimen.dimen_44))
        }

        // Lets the popup take keyboard focus and resize for the soft keyboard.
        popupWindow.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED;
        popupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

        // The multi-select filter is highlighted while any of its criteria is set
        popupWindow.setOnDismissListener {
            showMongolia(false)
            val isN = searchDTO.selectFilterDt.isEmpty() &&
                    searchDTO.selectFilterPh.isEmpty() &&
                    searchDTO.fzStart.isEmpty() &&
                    searchDTO.fzEnd.isEmpty() &&
                    searchDTO.otherStart.isEmpty() &&
                    searchDTO.otherEnd.isEmpty() &&
                    searchDTO.serviceStart.isEmpty() &&
                    searchDTO.serviceEnd.isEmpty()

            // Only the first chip with viewType 1 gets the highlight. If there is none, nothing is
            // marked.
            val module = adapter.data.firstOrNull {
                it.viewType == 1
            }
            module?.isSelect = !isN

            adapter.notifyDataSetChanged()
        }
    }

    /**
     * When the filter bar sits at least dimen_69 from the top of the screen, the root is scrolled
     * to the bar's top so the popup opens right under it.
     */
    private fun measureCustomer() {
        val rect = IntArray(2).apply {
            requireView().findViewById<RelativeLayout>(R.id.customer_filter).getLocationOnScreen(this)
        }

        if (rect[1] >= resources.getDimension(R.dimen.dimen_69)) {
            requireView().findViewById<StickyScrollView>(R.id.customer_root).scrollTo(0, requireView().findViewById<RelativeLayout>(R.id.customer_filter).top)
        }
    }

    /**
     * Applies a single-choice pick. Choosing the current title again sends no query. Choosing
     * hitTitle clears the chip back to defaultTitle. Any other value selects the chip.
     */
    private fun onSingleClick(item: CustomerFilterModule) {

        CustomerFilterFactory.showSingleFilter(popupWindow, context!!, item.map, item.title, {
            if (item.title == title) {
                return@showSingleFilter
            } else {
                item.title = title
            }

            if (title == item.hitTitle) {
                item.isSelect = false
                item.title = item.defaultTitle
            } else {
                item.title = title
                item.isSelect = true
            }

            adapter.notifyDataSetChanged()

            // The copied batch records the chip's tag as eventId and the URL-encoded JSON of the
            // chosen value as reqContent. The query carries it in bch.
            val batch = Batch.copy(this@TabCustomerFragment.batch)
            batch?.eventId = item.tag
            batch?.reqContent = URLEncoder.encode(SlothGson.toJson(mapOf("title" to item.map[title])), "utf8")
            // A new filter restarts paging from page 1.
            searchDTO.nextPageIndex = 1
            searchDTO.bch = batch

            val sb = StringBuffer()
            // Joins each chip's mapped value for its current title with commas, for every chip
            // except the last one. The trailing comma is then cut off; for example, two chips
            // mapping to "a" and "b" give "a,b".
            for (i: Int in 0 until adapter.data.size - 1) {
                sb.append(adapter.data[i].map[adapter.data[i].title])
                sb.append(",")
            }
            searchDTO.filter = sb.substring(0, sb.length - 1)

            showLoading(true)
            search()

        })

    }

    override fun setFilterData(data: MutableList<CustomerFilterModule>) {
        adapter.setData(data)
    }

    private fun onMultiClick() {

        // The factory receives searchDTO and writes the multi-filter criteria into it. Both
        // callbacks show loading, query again and close the popup.
        CustomerFilterFactory.showMultiFilter(popupWindow, context!!, searchDTO, requireView().findViewById<FrameLayout>(R.id.home_customer), batch, {
            showLoading(true)
            search()
            popupWindow.dismiss()
        }, {
            showLoading(true)
            search()
            popupWindow.dismiss()
        })

    }

    /**
     * Any result, even an empty one, clears isFirst. Empty data shows the prompt, tips, cancel
     * button and no-data image unless the user dismissed it. Non-empty data shows only the list.
     */
    override fun showSelectData(data: MutableList<CustomerSelectItem>?) {
        isFirst = false
        if (data.isNullOrEmpty()) {
            if ((MyPreference.get("customer_select_info")).equals("1")) {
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

    /**
     * The tab is identified by its route path, MODULE.
     */
    override fun getFragmentTag(): String {
        return MODULE
    }

    companion object {
        const val MODULE = "/tab/customer"
    }

    override fun isDarkStatusBar(): Boolean {
        return true
    }

}
