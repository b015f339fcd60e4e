/*
 * Drives the advisor customer screen by turning a caller's search DTO into paged list requests and
 * pushing the results to the view. queryCustomerData copies the DTO through buildRequest, which
 * also marks the requested page on the caller's DTO so a repeated call for that page is dropped.
 * buildFilter assembles the fixed dropdown and multi-select filter models from string resources
 * and sort-role maps. queryCensus separately fetches counts for the header.
 */
package com.cylelor.dafang.biz.customer.advisor

import com.cylelor.dafang.extensions.scaledByTenThousand
import android.content.Context

import com.cylelor.dafang.R
import com.cylelor.dafang.homepages.customer.CustomerSortRole
import com.cylelor.dafang.homepages.customer.bean.CustomerSearchDTO
import com.cylelor.dafang.homepages.customer.filter.module.CustomerFilterModule
import com.cylelor.dafang.homepages.customer.filter.module.MultiFilterModule
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.responses.RespAdvisorCount
import com.cylelor.dafang.networks.responses.RespCustomerIndex
import com.cylelor.dafang.utils.ToastUtil
import com.cylelor.dafang.utils.analysis.AnalyzeUtils
import com.calnonex.slothrestme.SlothString

class CustomerAdvisorPresenter(private val view: CustomerAdvisorContract.View) : CustomerAdvisorContract.Presenter {

    init {
        // Registers this presenter with the view at construction, so the view can call back
        // without extra wiring.
        view.setPresenter(this)
    }

    override fun queryCustomerData(context: Context, searchDTO: CustomerSearchDTO) {
        // Duplicate-page guard. For example, with pageIndex 1 and nextPageIndex 2, page 2 is
        // requested and buildRequest sets pageIndex to 2. A second call before the caller raises
        // nextPageIndex then returns here without a request.
        if (searchDTO.pageIndex == searchDTO.nextPageIndex) {
            return
        }
        view.showLoadingAction(true)
        val dto = buildRequest(searchDTO)
        // Logs the analytics event named by the DTO's bch value before the request goes out.
        AnalyzeUtils.getInstance().onEvent(searchDTO.bch)
        SlothString.request(RestConstants.CUSTOMER_INVESTMENT_LIST)
                .param("pageIndex", dto.pageIndex.toString())
                .param("pageSize", dto.pageSize.toString())
                .param("filter", dto.filter)
                .param("riskLevels", dto.riskLevels)
                .param("lastTwentyAvgStart", dto.lastTwentyAvgStart)
                .param("lastTwentyAvgEnd", dto.lastTwentyAvgEnd)
                .param("visitsNumsStart", dto.visitsNumsStart)
                .param("visitsNumsEnd", dto.visitsNumsEnd)
                .param("tradeDateStart", dto.tradeDateStart)
                .param("tradeDateEnd", dto.tradeDateEnd)
                .onSuccess(RespCustomerIndex::class.java) { respAdvisorCustomer ->
                    if (respAdvisorCustomer.error()) {
                        // A server-side error is treated as an empty list, and the server message
                        // is shown as a toast.
                        view.showNoCustomData(true)
                        ToastUtil.showShort(respAdvisorCustomer.message)
                        return@onSuccess
                    }
                    view.showErrorAction(false)
                    respAdvisorCustomer.info?.let {
                        // With && binding tighter, this reads as: list is null, or (it is the
                        // first page and the list is empty). A later page with an empty list still
                        // goes to setSearchCustomerData.
                        if (it.list == null || it.isFirstPage && it.list!!.isEmpty()) {
                            view.showNoCustomData(true)
                            return@onSuccess
                        }
                        view.setSearchCustomerData(it)
                        view.showNoCustomData(false)
                        return@onSuccess
                    }
                    // Reached only when info is null.
                    view.showNoCustomData(true)
                }
                .onFailed { _, message ->
                    ToastUtil.showShort(message)
                    // A transport failure also shows the toast and the empty state.
                    view.showNoCustomData(true)
                }
                .onCompleted {
                    // This is the only point where the query's end is reported;
                    // showLoadingAction(false) is not called in this class.
                    view.onQueryCustomDataComplete()
                }
                .get()
    }

    /**
     * Builds four single-choice filters in display order: recommendation, tag, sort and group. It
     * then builds four multi-filters (rank, asset, visit, date) and hands both lists to the view
     * in one call.
     */
    override fun buildFilter(context: Context) {
        val filterModules = ArrayList<CustomerFilterModule>()
        val recommendFilter = CustomerFilterModule()
        recommendFilter.title = "推荐匹配度"
        recommendFilter.defaultTitle = "推荐匹配度"
        recommendFilter.hitTitle = context.resources.getString(R.string.customer_advisor_predict_unlimit)
        recommendFilter.map = CustomerSortRole.advisorPredict
        recommendFilter.isSelect = false

        val customerFilter = CustomerFilterModule()
        customerFilter.title = "客户标签"
        customerFilter.defaultTitle = "客户标签"
        customerFilter.hitTitle = context.resources.getString(R.string.customer_advisor_tag_unlimit)
        customerFilter.map = CustomerSortRole.advisorTag
        customerFilter.isSelect = false

        val sortFilter = CustomerFilterModule()
        sortFilter.title = context.resources.getString(R.string.customer_advisor_sort_rqjx)
        sortFilter.defaultTitle = context.resources.getString(R.string.customer_advisor_sort_rqjx)
        // Unlike the first two filters, the sort filter gets no hitTitle.
        sortFilter.map = CustomerSortRole.advisorSort
        sortFilter.isSelect = false

        val customerGroup = CustomerFilterModule()
        customerGroup.title = context.getString(R.string.customer_group_filter)
        customerGroup.defaultTitle = context.getString(R.string.customer_group_filter)
        customerGroup.hitTitle = context.getString(R.string.customer_group_filter)
        customerGroup.isSelect = false
        // The group filter has viewType 1 and no map, so it is set apart from the three map-driven
        // filters above.
        customerGroup.viewType = 1

        filterModules.add(recommendFilter)
        filterModules.add(customerFilter)
        filterModules.add(sortFilter)
        filterModules.add(customerGroup)

        val multiFilterData = ArrayList<MultiFilterModule>()
        val rankFilter = MultiFilterModule()
        rankFilter.title = context.getString(R.string.customer_advisor_filter_rank)
        // The map is looked up by the same localized string used as the title, so the key in
        // advisorFilter must match the resource text.
        rankFilter.map = CustomerSortRole.advisorFilter[context.getString(R.string.customer_advisor_filter_rank)]
        // viewType is 0 for rank, 1 for asset and visit, and 2 for date.
        rankFilter.viewType = 0
        val assetFilter = MultiFilterModule()
        assetFilter.title = context.getString(R.string.customer_advisor_filter_asset)
        assetFilter.map = CustomerSortRole.advisorFilter[context.getString(R.string.customer_advisor_filter_asset)]
        assetFilter.viewType = 1

        val visitFilter = MultiFilterModule()
        visitFilter.title = context.getString(R.string.customer_advisor_filter_visit)
        visitFilter.map = CustomerSortRole.advisorFilter[context.getString(R.string.customer_advisor_filter_visit)]
        visitFilter.viewType = 1

        val dateFilter = MultiFilterModule()
        dateFilter.title = context.getString(R.string.customer_advisor_date)
        dateFilter.map = CustomerSortRole.advisorFilter[context.getString(R.string.customer_advisor_date)]
        dateFilter.viewType = 2

        multiFilterData.add(rankFilter)
        multiFilterData.add(assetFilter)
        multiFilterData.add(visitFilter)
        multiFilterData.add(dateFilter)


        view.showFilterData(filterModules, multiFilterData)
    }

    override fun queryCensus() {
        SlothString.request(RestConstants.CUSTOMER_INVESTMENT_COUNT)
                .onSuccess(RespAdvisorCount::class.java) { respAdvisorCount ->
                    if (respAdvisorCount.error()) {
                        view.showCount(false, null)
                        return@onSuccess
                    }
                    // When info is null, the view gets no showCount call at all.
                    respAdvisorCount.info?.let {
                        view.showCount(true, it)
                    }
                }
                .onFailed { _, _ ->
                    view.showCount(false, null)
                }
                .get()
    }

    private fun buildRequest(searchDTO: CustomerSearchDTO): CustomerSearchDTO {
        // This mutates the caller's DTO, which is what makes the guard in queryCustomerData reject
        // a repeat call for the same page.
        searchDTO.pageIndex = searchDTO.nextPageIndex
        val dto = CustomerSearchDTO()
        dto.pageIndex = searchDTO.nextPageIndex
        // Each request asks for 20 rows, whatever the caller's pageSize is.
        dto.pageSize = 20
        dto.filter = searchDTO.filter
        dto.pkgType = searchDTO.pkgType

        // 风险承受等级
        dto.riskLevels = searchDTO.riskLevels
        // 资产规模
        dto.lastTwentyAvgStart = searchDTO.lastTwentyAvgStart
        dto.lastTwentyAvgEnd = searchDTO.lastTwentyAvgEnd
        // 上周访问
        dto.visitsNumsStart = searchDTO.visitsNumsStart
        dto.visitsNumsEnd = searchDTO.visitsNumsEnd
        // 交易时间
        dto.tradeDateStart = searchDTO.tradeDateStart
        dto.tradeDateEnd = searchDTO.tradeDateEnd
        return dto
    }

    private fun echoGetString(str: String): String {
        return if (str.isNotEmpty()) {
            str.scaledByTenThousand()
        } else {
            ""
        }
    }

    /**
     * Nothing needs to run on start; work begins only when the view calls the query or filter
     * methods.
     */
    override fun start() {}

}
