/*
 * Shows a paged customer list with a four-column grid of filter buttons and a dropdown popup for
 * choosing filter values. One CustomerSearchDTO is shared by every query: filter choices, paging
 * index and batch data are written into it before each presenter call. Loading starts with
 * queryFilterData; showFilterData fills the filter grid and then queries customers, whose pages
 * arrive in setSearchCustomerData and finish with onQueryCustomDataComplete. Pull-to-refresh
 * resets the DTO and reruns this chain, the error retry reruns it as is, and reaching the footer
 * asks for the next page until the last page is reached.
 */
package com.cylelor.crm.mobile.biz.customer.customer

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.baseutils.BaseActivity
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
import com.cylelor.crm.mobile.persistent.SavedUser
import com.cylelor.crm.mobile.utils.MarkUtil
import com.cylelor.crm.mobile.utils.analysis.AnalyzeScene
import com.calnonex.slothrestme.SlothGson
import kotlinx.android.synthetic.main.activity_customer.*
import java.net.URLEncoder

@AnalyzeScene("/modules/customer/allCustomer")
class CustomerActivity : BaseActivity(), CustomerContract.View {

    private lateinit var mPresenter: CustomerContract.Presenter

    override fun setPresenter(presenter: CustomerContract.Presenter) {
        this.mPresenter = presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer)
        // mPresenter is lateinit and is read further down, so it must be assigned through
        // setPresenter by the time the listeners or the final queryFilterData call use it.
        CustomerPresenter(this)

        val customerTitle = getExtraByKey("title")
        if (customerTitle is String) {
            customer_title.text = customerTitle
        }
        val type = getExtraByKey("type")
        // The type extra is applied only when it is a String; otherwise the DTO keeps whatever
        // reset() gave it.
        if (type != null && type is String) {
            searchDTO.type = type
        }

        adapterCustomer.setCanShowFooter(true)
        adapterCustomer.setCanLoadMore(true)
        adapterCustomer.setOnLoadMore {
            // nextPageIndex is set to -1 once the last page arrives, so further scrolling to the
            // footer sends no more requests.
            if (searchDTO.nextPageIndex > 0) {
                mPresenter.queryCustomerData(this@CustomerActivity, searchDTO)
            }
        }
        refresh_customer.setOnRefreshListener {
            // The search state is reset before reloading, so a refresh starts again from the first
            // page.
            searchDTO.reset()
            mPresenter.queryFilterData(this)
        }
        customer_back.setOnClickListener {
            finish()
        }
        searchDTO.reset()
        initFilter()
        initCustomerList()
        mPresenter.queryFilterData(this)
    }


    /**
     * 初始化客户列表
     */
    private fun initCustomerList() {
        rv_customer_list.layoutManager = LinearLayoutManager(this)
        rv_customer_list.adapter = adapterCustomer
        SavedUser.get()?.info?.let {
            // Draws the signed-in account as a watermark over the list area, sized to the full
            // screen width and half the screen height; nothing is drawn when there is no saved
            // user info.
            fl_customer_mark.background = MarkUtil.getMarkTextBitmapDrawable(this,
                it.account, getWidthPixels(this), getHeightPixels(this) / 2)
        }
    }

    private val adapterFilter = AdapterFilter()

    /**
     * 初始化选择按钮
     */
    private fun initFilter() {
        rv_customer_menu.layoutManager = GridLayoutManager(this, 4)
        rv_customer_menu.adapter = adapterFilter
        popupWindow = CustomerFilterPopupWindow(this)
        // Lets the popup take the soft keyboard and resize itself instead of being covered by it.
        popupWindow.inputMethodMode = android.widget.PopupWindow.INPUT_METHOD_NEEDED
        popupWindow.softInputMode = android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE


        adapterFilter.setListener {
            //选择筛选条件后
            measureCustomer()
            view_mongolia.visibility = View.VISIBLE
            // 0: single-choice filter, 1: multi-choice filter
            when (item.viewType) {
                0 -> {
                    onSingleClick(item)
                }
                1 -> {
                    onMultiClick()
                }
            }
            popupWindow.showAsDropDown(rv_customer_menu, 0, 0)
        }
        popupWindow.setOnDismissListener {
            view_mongolia.visibility = View.GONE
            // The multi-choice filter counts as active if any of its lists or range bounds in the
            // DTO is non-empty.
            val isEmpty = searchDTO.selectFilterDt.isEmpty()
                    && searchDTO.selectFilterPh.isEmpty()
                    && searchDTO.fzStart.isEmpty()
                    && searchDTO.fzEnd.isEmpty()
                    && searchDTO.otherStart.isEmpty()
                    && searchDTO.otherEnd.isEmpty()
                    && searchDTO.serviceStart.isEmpty()
                    && searchDTO.serviceEnd.isEmpty()

            val moreModule = adapterFilter.data.find { item -> item.viewType == 1 }
            // Only the first viewType 1 item is updated, and it is highlighted exactly when some
            // multi-choice value is set.
            moreModule?.isSelect = !isEmpty
            adapterFilter.notifyDataSetChanged()
        }
    }

    private fun measureCustomer() {
        val layoutManager = rv_customer_list.layoutManager as LinearLayoutManager
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        // Any position above 0 means the list is scrolled, so it jumps back to the top before the
        // filter popup opens.
        if (firstVisibleItemPosition > 0) {
            rv_customer_list.scrollToPosition(0)
        }
    }

    private lateinit var popupWindow: CustomerFilterPopupWindow
    /**
     * 可多选的筛选项
     */
    private fun onMultiClick() {
        // The two callbacks passed here do the same thing: query customers with the current DTO,
        // then close the popup.
        CustomerFilterFactory.showMultiFilter(popupWindow, this, searchDTO, view_root, getBatch(),
                { mPresenter.queryCustomerData(this@CustomerActivity, searchDTO);popupWindow.dismiss();},
                { mPresenter.queryCustomerData(this@CustomerActivity, searchDTO);popupWindow.dismiss();}
        )
    }

    private val searchDTO = CustomerSearchDTO()
    private val adapterCustomer = AdapterCustomer()
    /**
     * 单选筛选项
     */
    private fun onSingleClick(item: CustomerFilterModule) {
        CustomerFilterFactory.showSingleFilter(popupWindow, this, item.map, item.title) {
            // Nothing happens when the chosen title equals the one already shown.
            if (item.title != this.title) {
                item.isSelect = false
                item.title = this.title
                // Picking the hitTitle entry clears this filter back to its defaultTitle and
                // unselected state; any other entry becomes the shown title and marks the filter
                // selected.
                if (this.title == item.hitTitle) {
                    item.title = item.defaultTitle
                } else {
                    item.title = this.title
                    item.isSelect = true
                }
                adapterFilter.notifyDataSetChanged()

                // The batch sent with the query is a copy of the screen's batch, tagged with this
                // filter's tag and carrying the chosen value as URL-encoded JSON under the key
                // "title".
                val copyBat = Batch.copy(getBatch())
                copyBat?.eventId = item.tag
                copyBat?.reqContent = URLEncoder.encode(SlothGson.toJson(mapOf("title" to item.map[this.title])), "utf8")
                searchDTO.nextPageIndex = 1
                searchDTO.bch = copyBat
                //将已选择的选项填入searchDTO内的筛选项内，重新搜索数据
                val filterContent = StringBuffer()
                // The last adapter item is left out of the joined string. For example, with four
                // filters mapping to a, b, c and a multi-choice item, the text is "a,b,c," and the
                // trailing comma is then cut off.
                for (i in 0 until adapterFilter.data.size - 1) {
                    filterContent.append(adapterFilter.data[i].map[adapterFilter.data[i].title])
                    filterContent.append(",")
                }
                searchDTO.filter = filterContent.substring(0, filterContent.length - 1)
                mPresenter.queryCustomerData(this@CustomerActivity, searchDTO)
            }
        }
    }

    override fun showFilterData(data: MutableList<CustomerFilterModule>) {
        // An empty filter list stops the chain, so no customer query follows.
        if (data.isEmpty()) return
        adapterFilter.setData(data)
        mPresenter.queryCustomerData(this, searchDTO)
    }

    override fun showNoCustomData(b: Boolean) {
        if (b) {
            adapterCustomer.clear()
            showNoData(true, R.id.customer_no_data, msg = "")
        } else {
            showNoData(false)
        }
    }


    override fun showMsg(string: String, message: String?) {
        showMessage(string, message)
    }

    override fun setSearchCustomerData(info: RespCustomerIndex.Customers) {
        // An empty page returns early and leaves nextPageIndex and the list as they were.
        if (info.list.isNullOrEmpty()) return
        searchDTO.nextPageIndex = info.nextPage
        // The first and last page flags are passed along so the adapter can decide whether to
        // clear old rows and whether to keep offering more.
        adapterCustomer.setDataWithClear(info.list, info.isLastPage, info.isFirstPage)
        if (info.isLastPage) {
            searchDTO.nextPageIndex = -1
        }
    }

    override fun onQueryCustomDataComplete() {
        showLoading(false)
        searchDTO.pageIndex = -1
        // The refresh spinner is cleared after a 500 ms delay; the safe call copes with the view
        // lookup returning null.
        Handler(Looper.getMainLooper()).postDelayed({
            refresh_customer?.isRefreshing = false
        }, 500)
    }

    override fun showLoadingAction(action: Boolean) {
        showLoading(action)
    }

    override fun showErrorAction(action: Boolean) {
        if (action) {
            showError(action, R.id.fl_customer) {
                // The retry reloads the filter data, which then reloads the customers through
                // showFilterData.
                mPresenter.queryFilterData(this@CustomerActivity)
            }
        } else {
            showError(action)
        }
    }

}
