/*
 * Shows customer groups in a horizontal strip and the customers of the selected group in a
 * vertical list that loads 20 customers per page. onCreate wires the views, then queryGroup loads
 * the groups, selects the first, sets searchUrl and calls fetch. Tapping a different group resets
 * the paging state and calls fetch again, and the scroll listener calls fetch for the next page.
 * fetch, the group listener, the scroll listener and error share nextPageIndex, pageIndex,
 * searchUrl and requestSeq; requestSeq lets fetch ignore callbacks from requests that a newer
 * request has replaced.
 */
package com.cylelor.crm.mobile.homepages.customer.group

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.baseutils.BaseActivity
import com.cylelor.crm.mobile.extensions.getHeightPixels
import com.cylelor.crm.mobile.extensions.getWidthPixels
import com.cylelor.crm.mobile.homepages.customer.group.adapter.AdapterGroupCustomer
import com.cylelor.crm.mobile.homepages.customer.group.adapter.AdapterGroupTpye
import com.cylelor.crm.mobile.homepages.customer.group.module.GroupTypeModule
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.networks.models.Batch
import com.cylelor.crm.mobile.networks.responses.RespCustomerIndex
import com.cylelor.crm.mobile.networks.responses.RespCustomerRole
import com.cylelor.crm.mobile.persistent.SavedUser
import com.cylelor.crm.mobile.utils.MarkUtil
import com.cylelor.crm.mobile.utils.RouterUtil
import com.cylelor.crm.mobile.utils.analysis.AnalyzeScene
import com.cylelor.crm.mobile.utils.analysis.AnalyzeUtils
import com.calnonex.slothrestme.SlothGson
import com.calnonex.slothrestme.SlothString
import kotlinx.android.synthetic.main.activity_customer_group.*

@AnalyzeScene("/modules/customer/group")
class CustomerGroupActivity : BaseActivity() {
    private val adapterCustomer = AdapterGroupCustomer()
    private val adapterGroup = AdapterGroupTpye()
    // Page to request next. It takes the server's nextPage, and it becomes -1 after the last page,
    // which stops the scroll listener and fetch.
    private var nextPageIndex: Int = 1
    // Page currently being loaded, or -1 when no load is running. fetch skips a call when this
    // equals nextPageIndex, so the same page is not requested twice.
    private var pageIndex: Int = -1
    // Stays empty until a group is known. fetch does nothing while it is empty, and the retry in
    // error reloads the groups instead.
    private var searchUrl = ""
    // Incremented for each page request. Callbacks compare it with the seq they captured, so only
    // the newest request changes the list, the loading state or pageIndex.
    private var requestSeq = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_group)
        ll_notice.setOnClickListener {
            showMessage(getString(R.string.notice), getString(R.string.customer_custom_group_tips_info))
        }
        // The adapters must be attached before queryGroup, because its callback fills adapterGroup
        // and calls fetch.
        initView()
        initGroup()
        initList()
        queryGroup()
    }

    private fun initGroup() {
        rv_customer_group.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        rv_customer_group.adapter = adapterGroup
        adapterGroup.setListener {
            // Only an unselected group reloads the list. Tapping the selected group just resets
            // the isSelect flags below.
            if (!item.isSelect) {
                batch?.let {
                    // The event id is set on the object returned by Batch.copy, not on batch
                    // itself.
                    val data = Batch.copy(it)
                    data?.eventId = "Customer058"
                    AnalyzeUtils.getInstance()
                            .onEvent(data)
                }
                adapterCustomer.clear()
                // Resets paging to page 1. Without this, a previous group that reached its last
                // page (nextPageIndex -1) would make fetch skip the new group.
                pageIndex = -1
                nextPageIndex = 1
                searchUrl = "${RestConstants.CUSTOMER_ROLE}/${item.groupNo}"
                fetch()
            }
            adapterGroup.data.forEach {
                it.isSelect = it.groupNo == item.groupNo
            }
            adapterGroup.notifyDataSetChanged()
        }
    }

    private fun initView() {
        customer_group_title.text = getString(R.string.customer_custom_group)
        customer_group_back.setOnClickListener { this@CustomerGroupActivity.finish() }
        customer_group_search.setOnClickListener {
            RouterUtil.go(RestConstants.nativeModuleURL("/modules/customer/search"), this@CustomerGroupActivity, SlothGson.toJson(hashMapOf("cst" to "customer")))
        }
        SavedUser.get()?.info?.let {
            customer_group_watter_mask.background = MarkUtil.getMarkTextBitmapDrawable(this, it.account, this.getWidthPixels(), (this.getHeightPixels() / 2))
        }

    }

    private fun initList() {
        customer_group_rv.layoutManager = LinearLayoutManager(this)
        customer_group_rv.adapter = adapterCustomer
        customer_group_rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val manager = customer_group_rv.layoutManager as LinearLayoutManager
                // Requests the next page only when the last item is visible and more pages remain.
                // Repeated scroll events during a load are stopped by the pageIndex check in
                // fetch.
                if (adapterCustomer.itemCount > 0 && manager.findLastVisibleItemPosition() == adapterCustomer.itemCount - 1 && nextPageIndex > 0) {
                    fetch()
                }
            }
        })
    }

    private fun queryGroup() {
        SlothString.request(RestConstants.CUSTOMER_ROLE)
                .onSuccess(RespCustomerRole::class.java, { resp ->
                    if (resp.error()) {
                        error()
                        return@onSuccess
                    }
                    val list = arrayListOf<GroupTypeModule>()
                    resp.info.forEach {
                        list.add(GroupTypeModule().apply {
                            caption = it.caption
                            groupNo = it.groupNo
                        })
                    }
                    // With no groups, searchUrl stays empty, so a later retry reloads the groups.
                    if (list.isEmpty()) {
                        showNoData(show = true, error_layout_id = R.id.customer_group_error, msg = getString(R.string.customer_no_data))
                        return@onSuccess
                    }
                    if (!list.isEmpty()) {
                        list[0].isSelect = true
                        searchUrl = "${RestConstants.CUSTOMER_ROLE}/${list[0].groupNo}"
                    }
                    adapterGroup.data = list
                    fetch()
                    showError(show = false, error_layout_id = R.id.customer_group_error)
                })
                .onFailed { _, _ ->
                    error()
                }
                .get()
    }

    private fun fetch() {
        if (searchUrl.isEmpty()) {
            nextPageIndex = 1
            pageIndex = -1
            return
        }
        // Example: when idle, pageIndex is -1 and nextPageIndex is 2, so page 2 is requested and
        // pageIndex becomes 2. Further scroll events are skipped until onCompleted sets pageIndex
        // back to -1.
        if (pageIndex != nextPageIndex && nextPageIndex != -1) {
            showLoading(true)
            pageIndex = nextPageIndex
            val seq = ++requestSeq
            SlothString.request(searchUrl).param("pageIndex", "$nextPageIndex").param("pageSize", "20")
                    .onSuccess(RespCustomerIndex::class.java, { resp ->
                        if (seq != requestSeq) {
                            return@onSuccess
                        }
                        if (resp.error()) {
                            error()
                            return@onSuccess
                        }
                        resp.info?.let { page ->
                            page.list?.let {
                                // Only an empty first page counts as no data. An empty later page
                                // is passed to the adapter as it is.
                                if (page.isFirstPage && page.list.isEmpty()) {
                                    showNoData(show = true, error_layout_id = R.id.customer_group_error, msg = getString(R.string.customer_no_data))
                                    return@onSuccess
                                }
                                nextPageIndex = page.nextPage
                                adapterCustomer.setData(it, page.isLastPage)
                                if (page.isLastPage) {
                                    // Overrides nextPage on the last page so no more requests are
                                    // made.
                                    nextPageIndex = -1
                                }
                                if (page.isFirstPage) {
                                    customer_group_rv.smoothScrollToPosition(0)
                                }
                                showNoData(show = false, error_layout_id = R.id.customer_group_error)
                                showError(show = false, error_layout_id = R.id.customer_group_error)
                                return@onSuccess
                            }
                        }
                        // Reached when info or its list is null.
                        adapterCustomer.clear()
                        showNoData(show = true, error_layout_id = R.id.customer_group_error, msg = getString(R.string.customer_no_data))
                    })
                    .onFailed { code, _ ->
                        if (code != 401 && seq == requestSeq) {
                            error()
                        }
                    }
                    .onCompleted {
                        // Only the newest request clears the loading state and unlocks pageIndex.
                        // This stops an old request's completion from allowing a duplicate fetch
                        // while a newer one is still loading.
                        if (seq == requestSeq) {
                            showLoading(false)
                            pageIndex = -1
                        }
                    }.get()
        }
    }


    private fun error() {
        // The retry button reloads the groups if none was chosen yet; otherwise it retries the
        // page in nextPageIndex.
        showError(show = true, error_layout_id = R.id.customer_group_error, retry = {
            if (searchUrl.isEmpty()) {
                queryGroup()
            } else {
                showLoading(true)
                fetch()
            }
        })
    }
}
