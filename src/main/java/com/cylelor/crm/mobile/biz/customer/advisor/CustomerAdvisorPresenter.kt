/*
 * Presents the advisor customer screen: it loads pages of a filtered customer list and a summary
 * count from REST endpoints, builds the filter menus, and pushes every result to the View. The
 * caller's CustomerSearchDTO holds the paging state: queryCustomerData skips a page whose
 * pageIndex already equals nextPageIndex, and buildRequest then copies nextPageIndex into
 * pageIndex before the request goes out. So the caller must move nextPageIndex forward to get
 * another page. The list request's completion callback calls onQueryCustomDataComplete on the
 * view.
 */
package com.cylelor.crm.mobile.biz.customer.advisor

import android.content.Context

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.homepages.customer.CustomerSortRole
import com.cylelor.crm.mobile.homepages.customer.bean.CustomerSearchDTO
import com.cylelor.crm.mobile.homepages.customer.filter.module.CustomerFilterModule
import com.cylelor.crm.mobile.homepages.customer.filter.module.MultiFilterModule
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.networks.responses.RespAdvisorCount
import com.cylelor.crm.mobile.networks.responses.RespCustomerIndex
import com.cylelor.crm.mobile.utils.ToastUtil
import com.cylelor.crm.mobile.utils.analysis.AnalyzeUtils
import com.calnonex.slothrestme.SlothString

class CustomerAdvisorPresenter(view: CustomerAdvisorContract.View) : CustomerAdvisorContract.Presenter {

    private val mView: CustomerAdvisorContract.View
    init {
        this.mView = view
        // Registers with the view during construction, so the view holds its presenter before it
        // can call any query.
        mView.setPresenter(this)
    }

    override fun start() {

    }

    override fun queryCustomerData(context: Context, searchDTO: CustomerSearchDTO) {
        // The requested page has already been loaded
        if (searchDTO.pageIndex == searchDTO.nextPageIndex)
            // For example, pageIndex 2 and nextPageIndex 2 return here, with no loading indicator
            // and no request.
            return
        mView.showLoadingAction(true)
        // buildRequest sets searchDTO.pageIndex before the request runs. Even after a failure, the
        // same page is not requested again until nextPageIndex changes.
        val requestDTO = buildRequest(searchDTO)
        // The analytics event is keyed by the DTO's bch value and is logged before the request is
        // sent.
        AnalyzeUtils.getInstance().onEvent(searchDTO.bch)
        // The request is a GET. pageIndex and pageSize are sent as strings and the other filter
        // fields are passed through as they are.
        SlothString.request(RestConstants.CUSTOMER_INVESTMENT_LIST)
                .param("pageIndex", requestDTO.pageIndex.toString() + "")
                .param("pageSize", requestDTO.pageSize.toString() + "")
                .param("filter", requestDTO.filter)
                .param("riskLevels", requestDTO.riskLevels)
                .param("lastTwentyAvgStart", requestDTO.lastTwentyAvgStart)
                .param("lastTwentyAvgEnd", requestDTO.lastTwentyAvgEnd)
                .param("visitsNumsStart", requestDTO.visitsNumsStart)
                .param("visitsNumsEnd", requestDTO.visitsNumsEnd)
                .param("tradeDateStart", requestDTO.tradeDateStart)
                .param("tradeDateEnd", requestDTO.tradeDateEnd)
                .onSuccess(RespCustomerIndex::class.java) { resp ->
                    if (resp.error()) {
                        // A server-reported error shows the empty state and the server's message,
                        // but it does not change the error view.
                        mView.showNoCustomData(true)
                        ToastUtil.showShort(resp.message)

                    } else {
                        mView.showErrorAction(false)
                        val info = resp.info
                        val list = info?.list
                        if (info != null && list != null) {
                            // Only an empty first page counts as no data. An empty later page, say
                            // page 3, still goes to setSearchCustomerData and the empty state is
                            // hidden.
                            if (info.isFirstPage && list.isEmpty()) {
                                mView.showNoCustomData(true)
                            } else {
                                mView.setSearchCustomerData(info)
                                mView.showNoCustomData(false)
                            }
                        } else {
                            // A missing info or a missing list is treated the same as no data.
                            mView.showNoCustomData(true)
                        }
                    }
                }
                .onFailed { statusCode, errorMsg ->
                    ToastUtil.showShort(errorMsg)
                    // statusCode is ignored. Only the message is shown before falling back to the
                    // empty state.
                    mView.showNoCustomData(true)
                }
                .onCompleted { mView.onQueryCustomDataComplete() }
                .get()
    }

    /**
     * Builds four top-row modules and four multi-filter sections, and hands both lists to the view
     * in one call. The add order is the order the view receives.
     */
    override fun buildFilter(context: Context) {
        val bussinessList = ArrayList<CustomerFilterModule>()

        val moduleOne = CustomerFilterModule()
        moduleOne.title = "推荐匹配度"
        moduleOne.defaultTitle = "推荐匹配度"
        moduleOne.hitTitle = context.resources.getString(R.string.customer_advisor_predict_unlimit)
        moduleOne.map = CustomerSortRole.getAdvisorPredict()
        moduleOne.isSelect = false

        val moduleTwo = CustomerFilterModule()
        moduleTwo.title = "客户标签"
        moduleTwo.defaultTitle = "客户标签"
        moduleTwo.hitTitle = context.resources.getString(R.string.customer_advisor_tag_unlimit)
        moduleTwo.map = CustomerSortRole.getAdvisorTag()
        moduleTwo.isSelect = false

        val moduleThree = CustomerFilterModule()
        moduleThree.title = context.resources.getString(R.string.customer_advisor_sort_rqjx)
        moduleThree.defaultTitle = context.resources.getString(R.string.customer_advisor_sort_rqjx)
        // This module gets no hitTitle, unlike the other three.
        moduleThree.map = CustomerSortRole.getAdvisorSort()
        moduleThree.isSelect = false

        val moduleFour = CustomerFilterModule()
        moduleFour.title = context.getString(R.string.customer_group_filter)
        moduleFour.defaultTitle = context.getString(R.string.customer_group_filter)
        moduleFour.hitTitle = context.getString(R.string.customer_group_filter)
        moduleFour.isSelect = false
        // Only this module sets viewType. The other three keep their default.
        moduleFour.viewType = 1

        bussinessList.add(moduleOne)
        bussinessList.add(moduleTwo)
        bussinessList.add(moduleThree)
        bussinessList.add(moduleFour)

        val filterList = ArrayList<MultiFilterModule>()
        val filterOne = MultiFilterModule()
        filterOne.title = context.getString(R.string.customer_advisor_filter_rank)
        // Each map is looked up by the same resource string used as its title, so
        // getAdvisorFilter's keys must match those strings. A missing key yields null, and a value
        // that is not a LinkedHashMap throws ClassCastException.
        filterOne.map = CustomerSortRole.getAdvisorFilter()[context.getString(R.string.customer_advisor_filter_rank)] as LinkedHashMap<*, *>?
        filterOne.viewType = 0

        val filterTwo = MultiFilterModule()
        filterTwo.title = context.getString(R.string.customer_advisor_filter_asset)
        filterTwo.map = CustomerSortRole.getAdvisorFilter()[context.getString(R.string.customer_advisor_filter_asset)] as LinkedHashMap<*, *>?
        filterTwo.viewType = 1

        val filterThree = MultiFilterModule()
        filterThree.title = context.getString(R.string.customer_advisor_filter_visit)
        filterThree.map = CustomerSortRole.getAdvisorFilter()[context.getString(R.string.customer_advisor_filter_visit)] as LinkedHashMap<*, *>?
        filterThree.viewType = 1

        val filterFour = MultiFilterModule()
        filterFour.title = context.getString(R.string.customer_advisor_date)
        filterFour.map = CustomerSortRole.getAdvisorFilter()[context.getString(R.string.customer_advisor_date)] as LinkedHashMap<*, *>?
        filterFour.viewType = 2

        filterList.add(filterOne)
        filterList.add(filterTwo)
        filterList.add(filterThree)
        filterList.add(filterFour)

        mView.showFilterData(bussinessList, filterList)
    }

    /**
     * Error and network failure both report showCount(false, null).
     */
    override fun queryCensus() {
        SlothString.request(RestConstants.CUSTOMER_INVESTMENT_COUNT)
                .onSuccess(RespAdvisorCount::class.java) { resp ->
                    if (resp.error()) {
                        mView.showCount(false, null)
                    } else {
                        val info = resp.info
                        // A success with null info leaves the view untouched.
                        if (info != null) {
                            mView.showCount(true, info)
                        }
                    }
                }
                .onFailed { _, _ -> mView.showCount(false, null) }
                .get()
    }

    /**
     * The caller's DTO is advanced, then a fresh DTO is built with a fixed page size of 20. For
     * example, nextPageIndex 3 sets both dto.pageIndex and the request's pageIndex to 3.
     */
    private fun buildRequest(dto: CustomerSearchDTO): CustomerSearchDTO {
        dto.pageIndex = dto.nextPageIndex

        val searchDTO = CustomerSearchDTO()
        searchDTO.pageIndex = dto.nextPageIndex
        searchDTO.pageSize = 20
        searchDTO.filter = dto.filter
        searchDTO.pkgType = dto.pkgType
        searchDTO.riskLevels = dto.riskLevels
        searchDTO.lastTwentyAvgStart = dto.lastTwentyAvgStart
        searchDTO.lastTwentyAvgEnd = dto.lastTwentyAvgEnd
        searchDTO.visitsNumsStart = dto.visitsNumsStart
        searchDTO.visitsNumsEnd = dto.visitsNumsEnd
        searchDTO.tradeDateStart = dto.tradeDateStart
        searchDTO.tradeDateEnd = dto.tradeDateEnd
        return searchDTO
    }

    // Multiplies a value given in units of 10,000 back to plain units
    private fun echoGetString(str: String): String {
        // An empty input returns "". "25" becomes "250000", and non-digit input makes parseLong
        // throw NumberFormatException.
        if (str.isNotEmpty()) {
            return (java.lang.Long.parseLong(str) * 10000).toString()
        }
        return ""
    }

}
