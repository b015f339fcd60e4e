/*
 * Drives the two-fusion customer list screen. It builds the filter menus, turns the screen's
 * search state into a paged GET request, and fetches a census for the tips banner, pushing each
 * result back into the View. The constructor registers the presenter with its view, so the view
 * holds its presenter as soon as one is created. queryCustomerData hands the caller's
 * CustomerSearchDTO to buildRequest, which advances the caller's page index and returns a separate
 * request object. That advanced index is what blocks a repeat request for the same page.
 */
package com.cylelor.crm.mobile.biz.customer.twofusion

import android.content.Context
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.homepages.customer.CustomerSortRole
import com.cylelor.crm.mobile.homepages.customer.bean.CustomerSearchDTO
import com.cylelor.crm.mobile.homepages.customer.filter.module.CustomerFilterModule
import com.cylelor.crm.mobile.homepages.customer.filter.module.MultiFilterModule
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.networks.responses.RespCustomerIndex
import com.cylelor.crm.mobile.networks.responses.RespTwoFusionCensus
import com.cylelor.crm.mobile.utils.ToastUtil
import com.cylelor.crm.mobile.utils.analysis.AnalyzeUtils
import com.calnonex.slothrestme.SlothString

class TwoFusionPresenter internal constructor(private val mView: TwoFusionContract.View) : TwoFusionContract.Presenter {

    init {
        mView.setPresenter(this)
    }

    override fun queryCustomerData(context: Context, searchDTO: CustomerSearchDTO) {
        // Stops when the page asked for is the one last requested. buildRequest sets pageIndex to
        // nextPageIndex, so two calls without the caller changing nextPageIndex send only one
        // request.
        if (searchDTO.pageIndex == searchDTO.nextPageIndex) return
        mView.showLoadingAction(true)
        // Logs an analytics event with the bch value of the caller's DTO before anything is sent.
        AnalyzeUtils.getInstance().onEvent(searchDTO.bch)
        // The request is built from a fresh object, not from searchDTO, so the scaling and joining
        // done in buildRequest leave the caller's filter fields as they were; only its pageIndex
        // is written.
        val dto = buildRequest(searchDTO)
        // The backend's pkgId parameter is filled from pkgType, and sort is always sent empty
        // because buildRequest clears it.
        SlothString.request(RestConstants.CUSTOMER_TWO_FUSION)
                .param("pageIndex", dto.pageIndex.toString())
                .param("pageSize", dto.pageSize.toString())
                .param("FzStart", dto.fzStart)
                .param("FzEnd", dto.fzEnd)
                .param("otherStart", dto.otherStart)
                .param("otherEnd", dto.otherEnd)
                .param("serviceStart", dto.serviceStart)
                .param("serviceEnd", dto.serviceEnd)
                .param("tags", dto.tags)
                .param("code", dto.code)
                .param("sort", dto.sort)
                .param("filter", dto.filter)
                .param("pkgId", dto.pkgType)
                .param("type", dto.type)
                .param("assetStart", dto.assetStart)
                .param("assetEnd", dto.assetEnd)
                .param("actDateStart", dto.actDateStart)
                .param("actDateEnd", dto.actDateEnd)
                .param("creditStart", dto.creditStart)
                .param("creditEnd", dto.creditEnd)
                .param("riskLevel", dto.riskLevel)
                .param("stockAge", dto.stockAge)
                .onSuccess(RespCustomerIndex::class.java) { response: RespCustomerIndex ->
                    if (response.error()) {
                        // A server-side error shows the empty state and a toast with the server
                        // message, not the error view.
                        mView.showNoCustomData(true)
                        ToastUtil.showShort(response.message)
                        return@onSuccess
                    }

                    mView.showErrorAction(false)
                    // Elvis binds tighter than &&, so the last clause reads (isFirstPage ?: false)
                    // && list is empty. An empty first page shows the empty state, while an empty
                    // later page still falls through to setSearchCustomerData.
                    if (response.info == null || response.info!!.list == null || response.info?.isFirstPage ?: false && response.info?.list!!.isEmpty()) {
                        mView.showNoCustomData(true)
                        return@onSuccess
                    }
                    mView.setSearchCustomerData(response.info)
                    mView.showNoCustomData(false)
                }
                .onFailed { _, msg: String ->
                    ToastUtil.showShort(msg)
                    mView.showNoCustomData(true)
                }
                .onCompleted {
                    mView.onQueryCustomDataComplete()
                }
                .get()
    }

    override fun start() {

    }

    /**
     * Builds both menus fresh from string resources on every call and hands them to the view at
     * the end. The four main items come in the order recommend, business, sort, group, followed by
     * five multi-filter sections.
     */
    override fun buildFilter(context: Context) {
        val mMainItemFilter = ArrayList<CustomerFilterModule>()
        val mRecommendModule = CustomerFilterModule()
        mRecommendModule.title = context.getString(R.string.customer_filter_two_fision_recommend)
        mRecommendModule.defaultTitle = context.getString(R.string.customer_filter_two_fision_recommend)
        mRecommendModule.hitTitle = context.resources.getString(R.string.customer_filter_two_fision_recommend_unlimit)
        mRecommendModule.map = CustomerSortRole.twoFusionrecommend
        mRecommendModule.isSelect = false
        mMainItemFilter.add(mRecommendModule)

        val mBusinessModule = CustomerFilterModule()
        mBusinessModule.title = context.getString(R.string.customer_filter_two_fision_business)
        mBusinessModule.defaultTitle = context.getString(R.string.customer_filter_two_fision_business)
        mBusinessModule.hitTitle = context.getString(R.string.customer_filter_two_fision_business_unlimit)
        mBusinessModule.map = CustomerSortRole.twoFusionbusiness
        mBusinessModule.isSelect = false
        mMainItemFilter.add(mBusinessModule)

        val mSortModule = CustomerFilterModule()
        mSortModule.title = context.getString(R.string.customer_filter_two_fision_sort_rjzcjx)
        mSortModule.defaultTitle = context.getString(R.string.customer_filter_two_fision_sort_rjzcjx)
        mSortModule.map = CustomerSortRole.twoFusionSort
        // Only the sort item starts selected, and unlike the recommend and business items it gets
        // no hitTitle.
        mSortModule.isSelect = true
        mMainItemFilter.add(mSortModule)

        val mGroupModule = CustomerFilterModule()
        mGroupModule.title = context.getString(R.string.customer_group_filter)
        mGroupModule.defaultTitle = context.getString(R.string.customer_group_filter)
        mGroupModule.hitTitle = context.getString(R.string.customer_group_filter)
        mGroupModule.isSelect = false
        // The group item gets no map; viewType 1 is what sets it apart from the other three.
        mGroupModule.viewType = 1
        mMainItemFilter.add(mGroupModule)

        val mMultiFilterModules = ArrayList<MultiFilterModule>()
        val mRestRankModule = MultiFilterModule()
        mRestRankModule.title = context.getString(R.string.customer_filter_two_fision_rist_rank)
        // Option maps are looked up by the localized title, so the keys of twoFusionFilter must
        // match these string resources in the current locale; otherwise the map lookup returns
        // null.
        mRestRankModule.map = CustomerSortRole.twoFusionFilter[context.getString(R.string.customer_filter_two_fision_rist_rank)]
        mRestRankModule.viewType = 0
        mMultiFilterModules.add(mRestRankModule)

        val mAgeOfStrandsModule = MultiFilterModule()
        mAgeOfStrandsModule.title = context.getString(R.string.customer_filter_two_fision_age_of_strands)
        mAgeOfStrandsModule.map = CustomerSortRole.twoFusionFilter[context.getString(R.string.customer_filter_two_fision_age_of_strands)]
        mAgeOfStrandsModule.viewType = 0
        mMultiFilterModules.add(mAgeOfStrandsModule)

        val rjzc = MultiFilterModule()
        rjzc.title = context.getString(R.string.customer_filter_two_fision_rjzc)
        rjzc.map = CustomerSortRole.twoFusionFilter[context.getString(R.string.customer_filter_two_fision_rjzc)]
        rjzc.viewType = 1
        mMultiFilterModules.add(rjzc)

        val xyzhzc = MultiFilterModule()
        xyzhzc.title = context.getString(R.string.customer_filter_two_fision_xyzhzc)
        xyzhzc.map = CustomerSortRole.twoFusionFilter[context.getString(R.string.customer_filter_two_fision_xyzhzc)]
        xyzhzc.viewType = 1
        mMultiFilterModules.add(xyzhzc)

        val date = MultiFilterModule()
        date.title = context.getString(R.string.customer_filter_two_fision_date)
        date.map = CustomerSortRole.twoFusionFilter[context.getString(R.string.customer_filter_two_fision_date)]
        date.viewType = 2
        mMultiFilterModules.add(date)
        mView.showFilterData(mMainItemFilter, mMultiFilterModules)
    }

    // Scales a non-empty input by 10000; an empty input stays empty.
    private fun echoGetString(str: String): String {
        // For example, "5" becomes "50000". toLong throws NumberFormatException on non-integer
        // text such as "1.5" or " 5", and a very large value wraps around when multiplied.
        return if (str.isNotEmpty()) (str.toLong() * 10000).toString()
        else ""
    }

    private fun buildRequest(searchDTO: CustomerSearchDTO): CustomerSearchDTO {
        // The guard in queryCustomerData compares against this write to the caller's object. It
        // happens before the request is sent, whatever the request's outcome.
        searchDTO.pageIndex = searchDTO.nextPageIndex
        val mFilterDTO = CustomerSearchDTO()
        // Only the fz and other bounds are scaled; the asset, credit and date bounds below pass
        // through unchanged.
        mFilterDTO.fzStart = echoGetString(searchDTO.fzStart)
        mFilterDTO.fzEnd = echoGetString(searchDTO.fzEnd)
        mFilterDTO.otherStart = echoGetString(searchDTO.otherStart)
        mFilterDTO.otherEnd = echoGetString(searchDTO.otherEnd)

        mFilterDTO.assetStart = searchDTO.assetStart
        mFilterDTO.assetEnd = searchDTO.assetEnd
        mFilterDTO.actDateStart = searchDTO.actDateStart
        mFilterDTO.actDateEnd = searchDTO.actDateEnd
        mFilterDTO.traDateStart = searchDTO.traDateStart
        mFilterDTO.traDateEnd = searchDTO.traDateEnd
        mFilterDTO.riskLevel = searchDTO.riskLevel
        mFilterDTO.stockAge = searchDTO.stockAge
        mFilterDTO.creditStart = searchDTO.creditStart
        mFilterDTO.creditEnd = searchDTO.creditEnd

        var codes = ""
        // Each selected value is appended with a comma, in the map's iteration order, so the
        // values "A" and "B" give "A,B," before trimming.
        for ((_, value) in searchDTO.selectFilterDt) {
            codes += value + ","
        }
        var tags = ""
        for ((_, value) in searchDTO.selectFilterPh) {
            tags += value + ","
        }
        // Code and tags are only set when something was selected, without the trailing comma
        if (codes.isNotEmpty() && codes[codes.length - 1] == ',')
            mFilterDTO.code = codes.substring(0, codes.length - 1)
        if (tags.isNotEmpty() && tags[tags.length - 1] == ',')
            mFilterDTO.tags = tags.substring(0, tags.length - 1)

        mFilterDTO.pageIndex = searchDTO.nextPageIndex
        // Page size is fixed at 20 whatever the caller set, and sort is always sent empty.
        mFilterDTO.pageSize = 20
        mFilterDTO.serviceStart = searchDTO.serviceStart
        mFilterDTO.serviceEnd = searchDTO.serviceEnd
        mFilterDTO.sort = ""
        mFilterDTO.filter = searchDTO.filter
        mFilterDTO.pkgType = searchDTO.pkgType
        mFilterDTO.type = searchDTO.type
        return mFilterDTO
    }

    /**
     * On an error or a failure the tips are hidden. A successful response with null info makes no
     * view call at all, so the tips stay as they were.
     */
    override fun queryCensus() {
        SlothString.request(RestConstants.CUSTOMER_TWO_FUSION_COUNT)
                .onSuccess(RespTwoFusionCensus::class.java) { response: RespTwoFusionCensus ->
                    if (response.error()) {
                        mView.showTips(false, null)
                        return@onSuccess
                    }
                    if (response.info != null) mView.showTips(true, response.info!!)
                }
                .onFailed { _, _ ->
                    mView.showTips(false, null)
                }
                .get()
    }

}
