/*
 * Loads pages of small-amount customers from the server and builds the filter menus for the same
 * screen, sending every result to the view. queryCustomerData uses buildRequest to turn the
 * screen's search object into a new request object, then sends it as query parameters. Each
 * response becomes a data, empty-state or error call on the view. buildRequest also writes
 * nextPageIndex into the caller's pageIndex, which lets the guard at the top of queryCustomerData
 * drop a repeat request for the same page.
 */
package com.cylelor.dafang.biz.customer.smallamount

import com.cylelor.dafang.extensions.scaledByTenThousand
import android.content.Context
import com.cylelor.dafang.R
import com.cylelor.dafang.homepages.customer.CustomerSortRole
import com.cylelor.dafang.homepages.customer.bean.CustomerSearchDTO
import com.cylelor.dafang.homepages.customer.filter.module.CustomerFilterModule
import com.cylelor.dafang.homepages.customer.filter.module.MultiFilterModule
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.responses.RespCustomerIndex
import com.cylelor.dafang.utils.ToastUtil
import com.cylelor.dafang.utils.analysis.AnalyzeUtils
import com.calnonex.slothrestme.SlothRequest
import com.calnonex.slothrestme.SlothString

class SmallAmountPresenter  (view: SmallAmountContract.View) : SmallAmountContract.Presenter {

    override fun start() {

    }
    /**
     * Set once in init, where the presenter also registers itself with the view, so creating the
     * presenter connects both sides.
     */
    private val mView: SmallAmountContract.View

    init {
        mView = view
        mView.setPresenter(this)
    }

    override fun queryCustomerData(context: Context, searchDTO: CustomerSearchDTO) {
        // Skips a page that was already requested. buildRequest copies nextPageIndex into
        // pageIndex, so a second call with the same search object does nothing until nextPageIndex
        // changes. For example, pageIndex 2 with nextPageIndex 2 returns at once.
        if (searchDTO.pageIndex == searchDTO.nextPageIndex) {
            return
        }
        mView.showLoadingAction(true)
        // Records an analytics event named by the search object's bch value before the request
        // goes out.
        AnalyzeUtils.getInstance().onEvent(searchDTO.bch)
        val req = buildRequest(searchDTO)
        SlothRequest.get(
                SlothString.request(RestConstants.CUSTOMER_SMALL)
                        .param("pageIndex", req.pageIndex.toString())
                        .param("pageSize", req.pageSize.toString())
                        .param("tags",req.tags)
                        .param("code",req.code)
                        .param("sort",req.sort)
                        .param("filter",req.filter)
                        .param("type",req.type)
                        .param("opDateStart",req.opDateStart)
                        .param("opDateEnd",req.opDateEnd)
                        .param("actDateStart",req.actDateStart)
                        .param("actDateEnd",req.actDateEnd)
                        .param("traDateStart",req.traDateStart)
                        .param("traDateEnd",req.traDateEnd)
                        .onSuccess(RespCustomerIndex::class.java) { resp ->
                            if (resp.error()) {
                                // A server-side error is shown as an empty result with the server
                                // message in a toast. The error banner is not touched on this
                                // path.
                                mView.showNoCustomData(true)
                                ToastUtil.showShort(resp.message)
                                return@onSuccess
                            }
                            mView.showErrorAction(false) // if has data , hide error view banner over view tree
                            if (resp.info == null
                                    || resp.info.list == null) {
                                mView.showNoCustomData(true)
                                return@onSuccess
                            }
                            // An empty list counts as no data only on the first page. An empty
                            // later page still reaches setSearchCustomerData, and the empty view
                            // is hidden.
                            if (resp.info.isFirstPage
                                    && resp.info.list.isEmpty()) {
                                mView.showNoCustomData(true)
                                return@onSuccess
                            }
                            mView.setSearchCustomerData(resp.info)
                            mView.showNoCustomData(false)
                        }.onFailed { _, message ->
                            ToastUtil.showShort(message)
                            // On failure the message is shown as a toast, and the screen falls
                            // back to the empty state, just as it does for a server error.
                            mView.showNoCustomData(true)
                        }.onCompleted {
                            // This runs from the onCompleted callback, outside the success
                            // branches, so none of their early returns can skip it.
                            mView.onQueryCustomDataComplete()
                        }
        )
    }

    /**
     * Builds four single-choice filters and three multi-choice date groups and hands them to the
     * view together. The lists keep the order f1 to f4 and m1 to m3.
     */
    override fun buildFilter(context: Context) {
        val filters = mutableListOf<CustomerFilterModule>()

        val f1 = CustomerFilterModule()
        f1.title = "是否达标"
        f1.defaultTitle = "是否达标"
        f1.hitTitle = context.resources.getString(R.string.customer_filter_small_amount_standard_unlimit)
        f1.map = CustomerSortRole.smallAmountStandard
        f1.isSelect = false

        val f2 = CustomerFilterModule()
        f2.title = "小额标签"
        f2.defaultTitle = "小额标签"
        f2.hitTitle = context.resources.getString(R.string.customer_filter_small_amount_tag_unlimit)
        f2.map = CustomerSortRole.smallAmountTag
        f2.isSelect = false


        val f3 = CustomerFilterModule()
        f3.title =  context.resources.getString(R.string.customer_filter_small_amount_sort_cwxerqpx)
        f3.defaultTitle =  context.resources.getString(R.string.customer_filter_small_amount_sort_cwxerqpx)
        f3.map = CustomerSortRole.smallAmountSort
        // Only the sort filter starts selected, and it gets no hitTitle.
        f3.isSelect = true

        val f4 = CustomerFilterModule()
        f4.title = context.getString(R.string.customer_group_filter)
        f4.defaultTitle = context.getString(R.string.customer_group_filter)
        f4.hitTitle = context.getString(R.string.customer_group_filter)
        f4.isSelect = false
        // The group filter has no option map and uses viewType 1, unlike the map-backed filters
        // above.
        f4.viewType = 1

        filters.add(f1)
        filters.add(f2)
        filters.add(f3)
        filters.add(f4)



        val multiFilters = mutableListOf<MultiFilterModule>()
        val m1 = MultiFilterModule()
        m1.title = context.getString(R.string.customer_filter_small_amount_open_acount_date)
        // The option map is looked up by the localized title string, so the keys of
        // smallAmountFilter must equal these resource values in the current locale. A missing key
        // leaves map null, and a value that is not a LinkedHashMap makes the cast throw
        // ClassCastException.
        m1.map = CustomerSortRole.smallAmountFilter[context.getString(R.string.customer_filter_small_amount_open_acount_date)] as LinkedHashMap<String, String>?
        m1.viewType = 2


        val m2 = MultiFilterModule()
        m2.title = context.getString(R.string.customer_filter_small_amount_be_small_date)
        m2.map = CustomerSortRole.smallAmountFilter[context.getString(R.string.customer_filter_small_amount_be_small_date)] as LinkedHashMap<String, String>?
        m2.viewType = 2


        val m3 = MultiFilterModule()
        m3.title = context.getString(R.string.customer_filter_small_amount_standard_date)
        m3.map = CustomerSortRole.smallAmountFilter[context.getString(R.string.customer_filter_small_amount_standard_date)] as LinkedHashMap<String, String>?
        m3.viewType = 2


        multiFilters.add(m1)
        multiFilters.add(m2)
        multiFilters.add(m3)

        mView.showFilterData(filters,multiFilters)
    }

    /**
     * Returns a new search object for the request, but first moves the caller's pageIndex to
     * nextPageIndex, which the guard in queryCustomerData relies on.
     */
    private fun buildRequest(searchDTO: CustomerSearchDTO): CustomerSearchDTO {
        searchDTO.pageIndex = searchDTO.nextPageIndex
        val ret = CustomerSearchDTO()
        ret.fzStart = echoGetString(searchDTO.fzStart)
        ret.fzEnd = echoGetString(searchDTO.fzEnd)
        ret.otherStart = echoGetString(searchDTO.otherStart)
        ret.otherEnd = echoGetString(searchDTO.otherEnd)
        ret.opDateStart = searchDTO.opDateStart
        ret.opDateEnd = searchDTO.opDateEnd
        ret.actDateStart = searchDTO.actDateStart
        ret.actDateEnd = searchDTO.actDateEnd
        ret.traDateStart = searchDTO.traDateStart
        ret.traDateEnd = searchDTO.traDateEnd
        // Joins the selected values into comma lists. Values A and B give "A,B," and the trailing
        // comma is cut below to "A,B". With nothing selected the string stays empty, and code or
        // tags keep the new object's default.
        var dtStr = ""
        for (element in searchDTO.selectFilterDt) {
            dtStr += element.value
            dtStr += ","
        }
        var phStr = ""
        for (el in searchDTO.selectFilterPh) {
            phStr += el.value
            phStr += ","
        }
        // Each element adds a comma, so a non-empty string always ends with one, and code is set
        // only when at least one element was selected.
        if (dtStr.isNotEmpty() && dtStr[dtStr.length - 1] == ',') {
            dtStr = dtStr.substring(0, dtStr.length - 1)
            ret.code = dtStr
        }
        if (phStr.isNotEmpty() && phStr[phStr.length - 1] == ',') {
            phStr = phStr.substring(0, phStr.length - 1)
            ret.tags = phStr
        }
        ret.pageIndex = searchDTO.nextPageIndex
        // Page size is fixed at 20, whatever the caller set.
        ret.pageSize = 20
        ret.serviceStart = searchDTO.serviceStart
        ret.serviceEnd = searchDTO.serviceEnd
        ret.sort = ""
        ret.filter = searchDTO.filter
        ret.pkgType = searchDTO.pkgType
        ret.type = searchDTO.type
        return ret
    }

    /**
     * Scales the input by 10000, so "5" becomes "50000". An empty string stays empty, and
     * non-numeric text gives an empty bound.
     */
    private fun echoGetString(str: String): String = if (str.isNotEmpty()) str.scaledByTenThousand() else ""

    override fun queryFilterData(context: Context) {

    }

}
