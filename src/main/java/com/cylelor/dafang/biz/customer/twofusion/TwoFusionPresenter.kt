/*
 * Drives the two-fusion customer list screen. buildFilter builds the single-choice and
 * multi-choice filter descriptors from string resources and CustomerSortRole tables.
 * queryCustomerData turns the screen's CustomerSearchDTO into a new request DTO and sends a paged
 * GET. queryCensus fetches a summary that is shown as tips. The caller's search DTO is shared
 * state: buildRequest copies nextPageIndex into its pageIndex, and queryCustomerData reads that
 * field to drop repeated requests until the caller moves nextPageIndex on. Results, empty states
 * and errors all go back through the view callbacks, and the onCompleted handler reports
 * completion to the view.
 */
package com.cylelor.dafang.biz.customer.twofusion

import com.cylelor.dafang.extensions.scaledByTenThousand
import android.content.Context
import com.cylelor.dafang.R
import com.cylelor.dafang.homepages.customer.CustomerSortRole
import com.cylelor.dafang.homepages.customer.bean.CustomerSearchDTO
import com.cylelor.dafang.homepages.customer.filter.module.CustomerFilterModule
import com.cylelor.dafang.homepages.customer.filter.module.MultiFilterModule
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.responses.RespCustomerIndex
import com.cylelor.dafang.networks.responses.RespTwoFusionCensus
import com.cylelor.dafang.utils.ToastUtil
import com.cylelor.dafang.utils.analysis.AnalyzeUtils
import com.calnonex.slothrestme.SlothRequest
import com.calnonex.slothrestme.SlothString

class TwoFusionPresenter(view: TwoFusionContract.View) : TwoFusionContract.Presenter {

    private val mView: TwoFusionContract.View = view

    init {
        // Registers with the view at construction, so the view holds its presenter before any
        // query runs.
        mView.setPresenter(this)
    }

    override fun queryCustomerData(context: Context, searchDTO: CustomerSearchDTO) {
        //防止重复加载
        if (searchDTO.pageIndex == searchDTO.nextPageIndex){
            return
        }

        mView.showLoadingAction(true)
        // Records an analytics event keyed by the search's bch value before the request is sent.
        AnalyzeUtils.getInstance()
                .onEvent(searchDTO.bch)

        // This must run before the request is built and sent, because it also marks the current
        // page on searchDTO.
        val dto = buildRequest(searchDTO)

        // code and tags carry the comma-joined filter selections from buildRequest, the fz and
        // other bounds arrive scaled, and pkgId takes the DTO's pkgType.
        SlothRequest.get(SlothString.request(RestConstants.CUSTOMER_TWO_FUSION)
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
                .onSuccess(RespCustomerIndex::class.java){block,response ->

                    if (response.error()) {
                        // A server-reported error shows the empty hint and a toast, and leaves the
                        // error view as it was.
                        mView.showNoCustomData(true)
                        ToastUtil.showShort(response.message)
                        return@onSuccess
                    }
                    // Any non-error response clears the error view, even if the checks below then
                    // treat the list as empty.
                    mView.showErrorAction(false)

                    // Missing info or a missing list counts as no data.
                    if (response.info == null || response.info.list == null) {
                        mView.showNoCustomData(true)
                        return@onSuccess
                    }

                    // Only an empty first page shows the empty hint. An empty later page falls
                    // through to setSearchCustomerData with the hint hidden.
                    if (response.info.isFirstPage && response.info.list.isEmpty()) {
                        mView.showNoCustomData(true)
                        return@onSuccess
                    }

                    mView.setSearchCustomerData(response.info)
                    mView.showNoCustomData(false)
                }.onFailed { block,code,message ->
                    ToastUtil.showShort(message)

                    // A transport failure shows its message as a toast and switches to the empty
                    // hint.
                    mView.showNoCustomData(true)
                }.onCompleted {
                    // Tells the view the query has finished, for example so it can stop its
                    // loading or refresh state.
                    mView.onQueryCustomDataComplete()
                }
        )
    }

    override fun buildFilter(context: Context) {

        // Single-choice filters, in display order: recommend, business, sort and group.
        val data = mutableListOf<CustomerFilterModule>()

        val recommendModule = CustomerFilterModule()
        recommendModule.title = context.getString(R.string.customer_filter_two_fision_recommend)
        recommendModule.defaultTitle = context.getString(R.string.customer_filter_two_fision_recommend)
        recommendModule.hitTitle = context.resources.getString(R.string.customer_filter_two_fision_recommend_unlimit)
        recommendModule.map = CustomerSortRole.twoFusionrecommend
        recommendModule.isSelect = false

        val businessModule = CustomerFilterModule()
        businessModule.title = context.getString(R.string.customer_filter_two_fision_business)
        businessModule.defaultTitle = context.getString(R.string.customer_filter_two_fision_business)
        businessModule.hitTitle = context.getString(R.string.customer_filter_two_fision_business_unlimit)
        businessModule.map = CustomerSortRole.twoFusionbusiness
        businessModule.isSelect = false

        val rjzcsortModule = CustomerFilterModule()
        rjzcsortModule.title = context.getString(R.string.customer_filter_two_fision_sort_rjzcjx)
        rjzcsortModule.defaultTitle = context.getString(R.string.customer_filter_two_fision_sort_rjzcjx)
        rjzcsortModule.map = CustomerSortRole.twoFusionSort
        // The sort module is the only one that starts selected, and it gets no hitTitle.
        rjzcsortModule.isSelect = true

        val groupModule = CustomerFilterModule()
        groupModule.title = context.getString(R.string.customer_group_filter)
        groupModule.defaultTitle = context.getString(R.string.customer_group_filter)
        groupModule.hitTitle = context.getString(R.string.customer_group_filter)
        groupModule.isSelect = false
        // Only the group entry sets viewType (to 1), and it has no map.
        groupModule.viewType = 1

        data.add(recommendModule)
        data.add(businessModule)
        data.add(rjzcsortModule)
        data.add(groupModule)



        val multiFilterData = mutableListOf<MultiFilterModule>()

        val rishRankFilter = MultiFilterModule()
        rishRankFilter.title = context.getString(R.string.customer_filter_two_fision_rist_rank)
        // Each multi-choice filter looks up its options in twoFusionFilter by its own localized
        // title, so the table's keys must match these string resources in the current locale.
        rishRankFilter.map = CustomerSortRole.twoFusionFilter[context.getString(R.string.customer_filter_two_fision_rist_rank)]
        rishRankFilter.viewType = 0

        val ageOfStrandsFilter = MultiFilterModule()
        ageOfStrandsFilter.title = context.getString(R.string.customer_filter_two_fision_age_of_strands)
        ageOfStrandsFilter.map = CustomerSortRole.twoFusionFilter[context.getString(R.string.customer_filter_two_fision_age_of_strands)]
        ageOfStrandsFilter.viewType = 0

        val rjzcFilter = MultiFilterModule()
        rjzcFilter.title = context.getString(R.string.customer_filter_two_fision_rjzc)
        rjzcFilter.map = CustomerSortRole.twoFusionFilter[context.getString(R.string.customer_filter_two_fision_rjzc)]
        rjzcFilter.viewType = 1

        val xyzhzcFilter = MultiFilterModule()
        xyzhzcFilter.title = context.getString(R.string.customer_filter_two_fision_xyzhzc)
        xyzhzcFilter.map = CustomerSortRole.twoFusionFilter[context.getString(R.string.customer_filter_two_fision_xyzhzc)]
        xyzhzcFilter.viewType = 1

        val dataFilter = MultiFilterModule()
        dataFilter.title = context.getString(R.string.customer_filter_two_fision_date)
        dataFilter.map = CustomerSortRole.twoFusionFilter[context.getString(R.string.customer_filter_two_fision_date)]
        dataFilter.viewType = 2

        multiFilterData.add(rishRankFilter)
        multiFilterData.add(ageOfStrandsFilter)
        multiFilterData.add(rjzcFilter)
        multiFilterData.add(xyzhzcFilter)
        multiFilterData.add(dataFilter)

        // Both lists reach the view together in one call.
        mView.showFilterData(data, multiFilterData)
    }

    /**
     * Returns a new DTO for one request, built from the screen's search state. It also changes
     * searchDTO.pageIndex, which the duplicate guard in queryCustomerData reads.
     */
    private fun buildRequest(searchDTO: CustomerSearchDTO) : CustomerSearchDTO{

        //替换页码
        searchDTO.pageIndex = searchDTO.nextPageIndex
        val dto = CustomerSearchDTO()
        // Only the fz and other bounds go through echoGetString. The asset, date, credit, risk and
        // stock-age values are copied unchanged.
        dto.fzStart = echoGetString(searchDTO.fzStart)
        dto.fzEnd = echoGetString(searchDTO.fzEnd)
        dto.otherStart = echoGetString(searchDTO.otherStart)
        dto.otherEnd = echoGetString(searchDTO.otherEnd)
        dto.assetStart = searchDTO.assetStart
        dto.assetEnd = searchDTO.assetEnd
        dto.actDateStart = searchDTO.actDateStart
        dto.actDateEnd = searchDTO.actDateEnd
        dto.traDateStart = searchDTO.traDateStart
        dto.traDateEnd = searchDTO.traDateEnd
        dto.riskLevel = searchDTO.riskLevel
        dto.stockAge = searchDTO.stockAge
        dto.creditStart = searchDTO.creditStart
        dto.creditEnd = searchDTO.creditEnd


        var selectTitikles = ""
        // Joins the values of selectFilterDt, each followed by a comma, so values A and B give
        // "A,B,". The check below trims the last comma.
        selectTitikles = searchDTO.selectFilterDt.entries.fold(selectTitikles){acc,values -> acc + values.value + ","}
        var format = ""
        format = searchDTO.selectFilterPh.entries.fold(format){acc,values -> acc + values.value + ","}
        // With no selections the string stays empty, so dto.code is not assigned and keeps its
        // value from CustomerSearchDTO().
        if (selectTitikles.isNotEmpty() && selectTitikles[selectTitikles.length -1] == ','){
            selectTitikles = selectTitikles.substring(0,selectTitikles.length - 1)
            dto.code = selectTitikles
        }
        // The selectFilterPh values are handled the same way and become tags, which are also left
        // unassigned when empty.
        if (format.isNotEmpty() && format[format.length -1] == ','){
            format = format.substring(0,format.length - 1)
            dto.tags = format
        }

        dto.pageIndex = searchDTO.nextPageIndex
        // Page size is fixed at 20 whatever the caller's DTO holds.
        dto.pageSize = 20
        dto.serviceStart = searchDTO.serviceStart
        dto.serviceEnd = searchDTO.serviceEnd

        // The sort sent is always empty; the search DTO's own sort value is not copied.
        dto.sort = ""//排序
        dto.filter = searchDTO.filter
        dto.pkgType = searchDTO.pkgType
        dto.type = searchDTO.type
        return dto
    }

    override fun queryCensus() {

        // Requests the census with no parameters.
        SlothRequest.get(SlothString.request(RestConstants.CUSTOMER_TWO_FUSION_COUNT)
                .onSuccess(RespTwoFusionCensus::class.java){ block, resp ->

                    if (resp.error()){
                        // A server error here, like a transport failure below, hides the tips with
                        // no data.
                        mView.showTips(false,null)
                        return@onSuccess
                    }
                    // A successful response with null info makes no view call, so the tips keep
                    // their previous state.
                    resp.info?.let {
                        mView.showTips(true,it)
                    }


                }.onFailed { block, code, message ->
                    mView.showTips(false,null)
                })
    }


    /**
     * Scales a whole-number string by 10000, so "5" becomes "50000", and an empty string stays
     * empty. A non-numeric value gives an empty bound.
     */
    private fun echoGetString(str: String): String {

        return if (str.isNotEmpty()) {
            str.scaledByTenThousand()
        } else {
            ""
        }

    }

    /**
     * start does nothing, so filters, the census and customer data load only when the view calls
     * those methods.
     */
    override fun start() = Unit
}
