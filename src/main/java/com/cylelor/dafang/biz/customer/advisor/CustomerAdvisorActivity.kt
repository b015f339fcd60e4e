/*
 * Shows a paged list of advisor-recommended customers with a filter menu, a recommendation-count
 * banner and pull-to-refresh, acting as the View for a presenter. Every user action first edits
 * the one shared searchDTO and then asks the presenter to query with it. Presenter callbacks such
 * as showFilterData, setSearchCustomerData, showCount and onQueryCustomDataComplete push the
 * results back into the adapters and views. Menu items of viewType 0 open a single-choice list,
 * and items of viewType 1 open a multi-condition panel backed by menuCheckBox. Paging is driven by
 * nextPageIndex, where a positive value means another page can be loaded and -1 means the last
 * page was reached.
 */
package com.cylelor.dafang.biz.customer.advisor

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
import com.cylelor.dafang.biz.customer.advisor.dialog.CustomerAdvisorDialog
import com.cylelor.dafang.biz.customer.kechuangplate.adapter.CustomerListCommonAdapter
import com.cylelor.dafang.extensions.getHeightPixels
import com.cylelor.dafang.extensions.getWidthPixels
import com.cylelor.dafang.homepages.customer.bean.CustomerSearchDTO
import com.cylelor.dafang.homepages.customer.filter.CustomerFilterFactory
import com.cylelor.dafang.homepages.customer.filter.adapter.AdapterFilter
import com.cylelor.dafang.homepages.customer.filter.module.CustomerFilterModule
import com.cylelor.dafang.homepages.customer.filter.module.MultiFilterModule
import com.cylelor.dafang.homepages.customer.filter.view.CustomerFilterPopupWindow
import com.cylelor.dafang.networks.models.Batch
import com.cylelor.dafang.networks.responses.RespAdvisorCount
import com.cylelor.dafang.networks.responses.RespCustomerIndex
import com.cylelor.dafang.persistent.SavedUser
import com.cylelor.dafang.utils.MarkUtil
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.StringUtil
import com.cylelor.dafang.utils.analysis.AnalyzeScene
import com.cylelor.dafang.utils.analysis.AnalyzeUtils
import com.calnonex.slothrestme.SlothGson
import kotlinx.android.synthetic.main.activity_customer_advisor.*
import java.net.URLEncoder

@Route(path = RouterUtil.ROUTER_ACTIVITY_CUSTOMER_ADVISOR)
@AnalyzeScene("/modules/customer/interest")
class CustomerAdvisorActivity : BaseActivity(),
	CustomerAdvisorContract.View {
	private lateinit var mPresenter: CustomerAdvisorContract.Presenter
	/**
	 * Mutable query state shared by the filters, paging, retry and reset, and every query call
	 * passes this same instance.
	 */
	private val searchDTO = CustomerSearchDTO()
	private val adapter = CustomerListCommonAdapter()
	private val adapterFilter = AdapterFilter()
	private lateinit var popupWindow: CustomerFilterPopupWindow
	/**
	 * Multi-condition modules that the multi panel edits in place through their select, start and
	 * end fields.
	 */
	private val menuCheckBox: MutableList<MultiFilterModule> = mutableListOf()
	/**
	 * Reused dialog instance that showCount fills with data and showTipsDialog attaches.
	 */
	private val mDialog = CustomerAdvisorDialog()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_customer_advisor)
		// The presenter and popup must exist before initMenu and reset use them below.
		mPresenter = CustomerAdvisorPresenter(this)
		popupWindow = CustomerFilterPopupWindow(this)
		val title = getExtraByKey("navigation_title")
		// The navigation extra is used only when it is a String; otherwise the default title
		// resource is shown.
		advisor_title.text =
			if (title is String) title else getString(R.string.customer_advisor_title)

		advisor_back.setOnClickListener { finish() }
		ll_customer_advisor_tips.setOnClickListener {
			val batch = Batch.copy(getBatch())
			batch?.eventId = "Customer076"
			AnalyzeUtils.getInstance().onEvent(batch)
			showTipsDialog()
		}
		refresh_advisor.setOnRefreshListener { reset() }
		initMenu()
		initList()
		// The first query runs before the filters are built, and buildFilter later delivers the
		// menu through showFilterData.
		reset()
		mPresenter.buildFilter(this)
	}

	private fun showTipsDialog() {
		// Both the isAdded check and the tag lookup keep a second copy of the dialog from being
		// added.
		if (mDialog.isAdded)
			return
		supportFragmentManager.beginTransaction().run {
			val fragmentByTag = supportFragmentManager.findFragmentByTag("customerAdvisorDialog")
			if (fragmentByTag == null)
				add(mDialog, "customerAdvisorDialog")
			else
				Unit
			// Commits synchronously and does not throw if the activity state has already been
			// saved.
			commitNowAllowingStateLoss()
		}
	}

	private fun initMenu() {
		rv_advisor_menu.layoutManager = GridLayoutManager(this, 4)
		rv_advisor_menu.adapter = adapterFilter
		// The listener scrolls the menu into place, shows the overlay, fills the popup for the
		// tapped item, and then drops it below the title, offset by the menu's top.
		adapterFilter.setListener {
			measureCustomer()
			view_mongolia.visibility = View.VISIBLE
			when (item.viewType) {
				0 -> {
					onSingleClick(item)
				}
				1 -> {
					onMultiClick()
				}
			}
			popupWindow.showAsDropDown(advisor_title, 0, rv_advisor_menu.top)
		}

		popupWindow.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
		popupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
		popupWindow.setOnDismissListener {
			view_mongolia.visibility = View.GONE
			// The multi-filter item is marked selected when any of the seven fields is non-empty,
			// so only visitsNumsStart = "3" gives result false and isSelect true.
			val result =
				searchDTO.riskLevels.isEmpty() && searchDTO.lastTwentyAvgStart.isEmpty() && searchDTO.lastTwentyAvgEnd.isEmpty() && searchDTO.visitsNumsStart.isEmpty() && searchDTO.visitsNumsEnd.isEmpty() && searchDTO.tradeDateStart.isEmpty() && searchDTO.tradeDateEnd.isEmpty()
			adapterFilter.data.firstOrNull { data -> data.viewType == 1 }?.isSelect = !result
			adapterFilter.notifyDataSetChanged()
		}
	}

	private fun onMultiClick() {
		CustomerFilterFactory.showMulti(
			this,
			popupWindow,
			view_root,
			menuCheckBox, {
				// Paging restarts from page 1 for the new conditions.
				searchDTO.pageIndex = -1
				searchDTO.nextPageIndex = 1
				// Modules are matched by title against string resources, and a module whose title
				// matches none of them is ignored.
				result.forEach { module ->
					when (module.title) {
						getString(R.string.customer_advisor_filter_rank) -> {
							var selectMap = ""
							// Selected values are joined and the trailing comma is dropped, so
							// values 1 and 3 give "1,3". With nothing selected, riskLevels is cleared.
							searchDTO.riskLevels = ""
							module.select.forEach { map -> selectMap += "${map.value}," }
							if (selectMap.isNotEmpty() && selectMap[selectMap.length - 1] == ',')
								searchDTO.riskLevels = selectMap.substring(0, selectMap.length - 1)
						}
						getString(R.string.customer_advisor_filter_asset) -> {
							searchDTO.lastTwentyAvgStart = module.start
							searchDTO.lastTwentyAvgEnd = module.end
						}
						getString(R.string.customer_advisor_filter_visit) -> {
							searchDTO.visitsNumsStart = module.start
							searchDTO.visitsNumsEnd = module.end
						}
						getString(R.string.customer_advisor_date) -> {
							searchDTO.tradeDateStart = module.start
							searchDTO.tradeDateEnd = module.end
						}
					}
				}
				searchDTO.bch = Batch.copy(getBatch())
				searchDTO.bch?.eventId = "customerFiltration"

				mPresenter.queryCustomerData(this@CustomerAdvisorActivity, searchDTO)
			},
			{
				// The clear callback records a "filtration":"clear" event as URL-encoded JSON,
				// then empties all seven condition fields and queries again.
				searchDTO.bch = Batch.copy(getBatch())
				searchDTO.bch?.eventId = "customerFiltration"
				searchDTO.bch?.reqContent =
					mapOf("filtration" to "clear")
						.run { SlothGson.toJson(this) }
						.run { URLEncoder.encode(this, "utf8") }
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
			item.title, {
				// Nothing happens when the chosen title equals the current one.
				if (item.title != this.title) {
					item.title = this.title
					// Choosing the item's hitTitle deselects it and restores defaultTitle, and any
					// other choice marks it selected.
					val result = this.title == item.hitTitle
					if (result) {
						item.isSelect = false
						item.title = item.defaultTitle
					} else {
						item.title = this.title
						item.isSelect = true
					}
					adapterFilter.notifyDataSetChanged()
					val batch = Batch.copy(getBatch())
					batch?.eventId = item.tag
					batch?.reqContent = mapOf("title" to item.map[this.title])
						.run { SlothGson.toJson(this) }
						.run { URLEncoder.encode(this, "utf8") }

					// Only nextPageIndex is reset here, and pageIndex is left as it is.
					searchDTO.nextPageIndex = 1

					searchDTO.bch = batch
					// Joins the map values of the current titles of every menu item except the
					// last, each followed by a comma, so values "A" and "B" give "A,B,". A title
					// with no map entry adds nothing.
					val builder = StringBuffer()
					for (i in 0 until adapterFilter.data.size - 1) {
						adapterFilter.data[i].let { filter ->
							filter.map[filter.title]?.let { builder.append(it) }?.also { builder.append(",") }
						}
					}
					searchDTO.filter = builder.toString()
					mPresenter.queryCustomerData(this@CustomerAdvisorActivity, searchDTO)
				}
			})
	}

	private fun measureCustomer() {
		rv_customer_list.getLocationOnScreen(arrayOf(0, 0).toIntArray())
		// Scrolls so that the filter menu sits at the top of the scroll view before the popup
		// opens.
		scroll_view_advisor.scrollTo(0, rv_advisor_menu.top)
	}

	/**
	 * Clears the query, the multi-condition modules and the menu selections, then reloads the list
	 * and the counts.
	 */
	private fun reset() {
		mPresenter.queryCensus()
		searchDTO.reset()
		menuCheckBox.forEach {
			it.select.clear()
			it.start = ""
			it.end = ""
		}
		adapterFilter.resetFilter()
		mPresenter.queryCustomerData(this, searchDTO)
		mPresenter.queryCensus()
	}

	private fun initList() {
		adapter.setCanLoadMore(true)
		adapter.setCanShowFooter(true)
		adapter.setOnLoadMore {
			// After the last page nextPageIndex is -1, so further load-more events send no
			// request.
			if (searchDTO.nextPageIndex > 0)
				mPresenter.queryCustomerData(this@CustomerAdvisorActivity, searchDTO)
		}
		rv_customer_list.layoutManager = LinearLayoutManager(this)
		rv_customer_list.adapter = adapter
		// The account name is drawn as a background mark at full screen width and half screen
		// height, and it is skipped when there is no saved user or user info.
		SavedUser.get()?.run {
			info?.let { userInfo ->
				fl_advisor_mark.background = MarkUtil.getMarkTextBitmapDrawable(
					this@CustomerAdvisorActivity,
					userInfo.account,
					getWidthPixels(this@CustomerAdvisorActivity),
					getHeightPixels(this@CustomerAdvisorActivity) / 2
				)
			}
		}
	}

	override fun showFilterData(
		data: List<CustomerFilterModule>,
		multi: List<MultiFilterModule>
	) {
		adapterFilter.setData(data)
		// The list is refilled in place because this same instance is handed to showMulti.
		menuCheckBox.clear()
		menuCheckBox.addAll(multi)
	}

	override fun showNoCustomData(noCustomData: Boolean) {
		if (noCustomData) {
			// The adapter is cleared before the empty placeholder appears, so old rows do not
			// remain.
			adapter.clear()
			showNoData(true, R.id.customer_no_data, null, "")
		} else
			showNoData(false)
	}

	override fun showMsg(title: String, message: String?) {
		showMessage(title, message)
	}

	override fun setSearchCustomerData(info: RespCustomerIndex.Customers) {
		// A null or empty page returns early and leaves nextPageIndex and the adapter unchanged.
		if (info.list.isNullOrEmpty())
			return
		info.list.let { list ->
			list.forEach { it.isAdvisor = true }
		}
		// With nextPage 3 and isLastPage false, the next load requests page 3; on the last page
		// the value is overwritten with -1.
		searchDTO.nextPageIndex = info.nextPage
		adapter.setDataWithClear(info.list, info.isLastPage, info.isFirstPage)
		if (info.isLastPage) searchDTO.nextPageIndex = -1
	}

	override fun onQueryCustomDataComplete() {
		showLoading(false)
		searchDTO.pageIndex = -1
		// Hides the refresh spinner after 500 ms, with null-checked access to the view.
		Handler(Looper.getMainLooper()).postDelayed({
			refresh_advisor?.isRefreshing = false
		}, 500)
	}

	override fun showLoadingAction(show: Boolean) {
		showLoading(show)
	}

	override fun showErrorAction(error: Boolean) {
		if (error) {
			// Retry repeats the query with the current searchDTO, keeping its filters and page.
			showError(error, R.id.fl_advisor) {
				mPresenter.queryCustomerData(this@CustomerAdvisorActivity, searchDTO)
			}
		} else
			showError(error)
	}

	override fun showCount(show: Boolean, data: RespAdvisorCount.RespAdvisorCountDTO?) {
		// The banner shows only when show is true and data is non-null, and the dialog gets the
		// same data.
		if (show && data != null) {
			ll_customer_advisor_tips.visibility = View.VISIBLE
			mDialog.setNewData(data)
			// Concatenates the three counts into the banner text, passing "0" as the fallback
			// argument for each.
			tv_content.text = "推荐签约"
				.plus(StringUtil.getString(data.allRecoCount, "0")).plus("人,")
				.plus("今日新推荐").plus(StringUtil.getString(data.currDayRecoCount, "0")).plus("人;")
				.plus("本周新推荐").plus(StringUtil.getString(data.weekRecoCount, "0")).plus("人")
		} else
			ll_customer_advisor_tips.visibility = View.GONE
	}

	override fun setPresenter(presenter: CustomerAdvisorContract.Presenter) {
		mPresenter = presenter
	}
}
