/*
 * Shows customer groups as a horizontal, selectable strip above a paged list of the selected
 * group's customers. On create the views are wired up, then queryGroup loads the groups,
 * preselects the first one, sets searchUrl to that group's path and calls fetch. fetch requests
 * pages of 20 and appends them through the adapter; scrolling to the last item asks for the next
 * page, and tapping another group clears the list and resets paging. nextPageIndex, pageIndex,
 * searchUrl and requestSeq are shared by all of these paths, and requestSeq makes late callbacks
 * from superseded requests do nothing.
 */
package com.cylelor.dafang.homepages.customer.group

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.extensions.getHeightPixels
import com.cylelor.dafang.extensions.getWidthPixels
import com.cylelor.dafang.homepages.customer.group.adapter.AdapterGroupCustomer
import com.cylelor.dafang.homepages.customer.group.adapter.AdapterGroupTpye
import com.cylelor.dafang.homepages.customer.group.module.GroupTypeModule
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.models.Batch
import com.cylelor.dafang.networks.responses.RespCustomerIndex
import com.cylelor.dafang.networks.responses.RespCustomerRole
import com.cylelor.dafang.persistent.SavedUser
import com.cylelor.dafang.utils.MarkUtil
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.analysis.AnalyzeScene
import com.cylelor.dafang.utils.analysis.AnalyzeUtils
import com.calnonex.slothrestme.SlothGson
import com.calnonex.slothrestme.SlothString

@Route(path = RouterUtil.ROUTER_ACTIVITY_CUSTOMER_GROUP)
@AnalyzeScene("/modules/customer/group")
class CustomerGroupActivity : BaseActivity() {

    private val adapterCustomer = AdapterGroupCustomer()

    private val adapterGroup = AdapterGroupTpye()

    /**
     * Page to request next, starting at 1; -1 after the last page has loaded, which stops further
     * loading.
     */
    private var nextPageIndex = 1
    /**
     * Page of the request in flight, or -1 when idle; fetch skips a request for the page already
     * in flight.
     */
    private var pageIndex = -1
    /**
     * Empty until a group is known; while empty, fetch only resets paging, and the error retry
     * reloads the groups instead.
     */
    private var searchUrl = ""
    /**
     * Incremented by each fetch; callbacks compare their captured value against it so only the
     * newest request updates the screen.
     */
    private var requestSeq = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_group)
        findViewById<LinearLayout>(R.id.ll_notice).setOnClickListener {
            showMessage(getString(R.string.notice), getString(R.string.customer_custom_group_tips_info))
        }
        initView()
        initGroup()
        initList()
        queryGroup()
    }

    private fun initGroup() {
        findViewById<RecyclerView>(R.id.rv_customer_group).run {
            val manager = LinearLayoutManager(this@CustomerGroupActivity)
            manager.orientation = LinearLayoutManager.HORIZONTAL
            layoutManager = manager
            adapter = adapterGroup
        }
        adapterGroup.setListener {
            // Tapping the group that is already selected changes nothing but the highlight; a new
            // group logs an analytics event on a copy of its batch and reloads from page 1.
            if (!item.isSelect) {
                batch?.let { bt ->
                    AnalyzeUtils.getInstance().onEvent(Batch.copy(bt)?.apply { eventId = "Customer058" })
                }
                adapterCustomer.clear()
                // Both values are reset so fetch's guard passes even if a request for page 1 of
                // the old group is still in flight (pageIndex 1, nextPageIndex 1); the seq bump in
                // fetch then drops that old response.
                pageIndex = -1
                nextPageIndex = 1
                searchUrl = RestConstants.CUSTOMER_ROLE + "/" + item.groupNo
                fetch()
            }
            // Exactly the tapped group ends up selected.
            adapterGroup.data.forEach { module ->
                module.isSelect = module.groupNo == item.groupNo
            }
            adapterGroup.notifyDataSetChanged()
        }
    }

    private fun initView() {
        //标题
        findViewById<AppCompatTextView>(R.id.customer_group_title).text =
                getString(R.string.customer_custom_group)
        //返回
        findViewById<FrameLayout>(R.id.customer_group_back).setOnClickListener {
            finish()
        }
        //搜索
        findViewById<FrameLayout>(R.id.customer_group_search).setOnClickListener {
            RouterUtil.go(
                    RestConstants.nativeModuleURL("/modules/customer/search"),
                    this,
                    SlothGson.toJson(hashMapOf("cst" to "customer"))
            )
        }
        //水印
        SavedUser.get()?.info?.let {
            // Watermark with the account text, full screen width and half its height, drawn only
            // when saved user info exists.
            findViewById<FrameLayout>(R.id.customer_group_watter_mask).background = MarkUtil.getMarkTextBitmapDrawable(
                    this,
                    it.account,
                    getWidthPixels(this),
                    getHeightPixels(this) / 2
            )
        }
    }


    private fun initList() {
        findViewById<RecyclerView>(R.id.customer_group_rv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.customer_group_rv).adapter = adapterCustomer
        findViewById<RecyclerView>(R.id.customer_group_rv).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // When the last visible position is the adapter's final item and pages remain, fetch
            // is called; repeated scroll events at the bottom are absorbed by fetch's pageIndex
            // guard.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val lm = findViewById<RecyclerView>(R.id.customer_group_rv).layoutManager as LinearLayoutManager
                val lastItem = lm.findLastVisibleItemPosition()
                if (adapterCustomer.itemCount > 0) {
                    if (lastItem == adapterCustomer.itemCount - 1 && nextPageIndex > 0) {//滑到了底部
                        fetch()
                    }
                }
            }
        })
    }

    private fun queryGroup() {
        SlothString.request(RestConstants.CUSTOMER_ROLE)
                .onSuccess(RespCustomerRole::class.java) { response ->
                    if (response.error()) {
                        error()
                        return@onSuccess
                    }
                    val datas = arrayListOf<GroupTypeModule>()
                    response.info.forEach { group ->
                        val data = GroupTypeModule()
                        data.caption = group.caption
                        data.groupNo = group.groupNo
                        datas.add(data)
                    }

                    // No groups means no search URL, so the no-data view is shown and no customer
                    // fetch starts.
                    if (datas.isEmpty()) {
                        showNoData(true, R.id.customer_group_error, null, getString(R.string.customer_no_data))

                        return@onSuccess
                    }

                    if (datas.isNotEmpty()) {
                        // The first group starts out selected, and its path becomes the search
                        // target before the first fetch.
                        datas[0].isSelect = true
                        searchUrl = RestConstants.CUSTOMER_ROLE + "/" + datas[0].groupNo
                    }
                    adapterGroup.setData(datas)
                    fetch()
                    showError(false, R.id.customer_group_error)
                }.onFailed { _, _ ->
                    error()
                }.get()
    }

    private fun fetch() {
        if (searchUrl.isEmpty()) {
            nextPageIndex = 1
            pageIndex = -1
            return
        }
        // Example: page 2 is in flight, so pageIndex is 2; further bottom scrolls with
        // nextPageIndex still 2 return here. After the last page, nextPageIndex is -1 and every
        // call returns here.
        if (pageIndex == nextPageIndex || nextPageIndex == -1) return
        showLoading(true)
        pageIndex = nextPageIndex
        val seq = ++requestSeq
        SlothString.request(searchUrl)
                .param("pageIndex", nextPageIndex.toString())
                .param("pageSize", 20.toString())
                .onSuccess(RespCustomerIndex::class.java) { response ->
                    if (seq != requestSeq) return@onSuccess
                    if (response.error()) {
                        error()
                        return@onSuccess
                    }
                    val info = response.info
                    val list = info?.list
                    if (info != null && list != null) {
                        // An empty first page shows the no-data view instead of an empty list.
                        if (info.isFirstPage && list.isEmpty()) {
                            showNoData(true, R.id.customer_group_error, null, getString(R.string.customer_no_data))
                            return@onSuccess
                        }
                        // The server decides the next page number; on the last page it is
                        // overridden to -1 just below.
                        nextPageIndex = info.nextPage
                        adapterCustomer.setData(list, isLast = info.isLastPage)
                        //加载完成将页码设置为-1，防止往返滚动触发多次加载
                        if (info.isLastPage) nextPageIndex = -1
                        //第一页时滚动到顶部
                        if (info.isFirstPage) {
                            findViewById<RecyclerView>(R.id.customer_group_rv).smoothScrollToPosition(0)
                        }
                        showNoData(false, R.id.customer_group_error)
                        showError(false, R.id.customer_group_error)
                        return@onSuccess
                    }
                    // A response without info or list clears the list and shows the no-data view.
                    adapterCustomer.clear()
                    showNoData(true, R.id.customer_group_error, null, getString(R.string.customer_no_data))
                }.onFailed { code,
                             _ ->
                    if (code != 401 && seq == requestSeq) {
                        // A 401 failure and a failure of a superseded request show no error view.
                        error()
                    }

                }.onCompleted {
                    // A stale completion must not hide the loader or clear pageIndex for the newer
                    // request.
                    if (seq != requestSeq) return@onCompleted
                    showLoading(false)
                    // Back to idle, so the next fetch can run; after a failure nextPageIndex is
                    // unchanged, so a retry asks for the same page again.
                    pageIndex = -1
                }.get()
    }

    private fun error() {
        // The retry queries the groups when no group URL is set, else calls fetch with the
        // current searchUrl and nextPageIndex.
        showError(true, R.id.customer_group_error) {
            if (searchUrl.isEmpty()) {
                queryGroup()
            } else {
                showLoading(true)
                fetch()
            }
        }
    }
}
