/*
 * Loads pages of small-amount customers from the CUSTOMER_SMALL endpoint and builds the filter
 * menus for that screen. queryCustomerData skips a page it already requested. It then turns the
 * view's CustomerSearchDTO into a fresh request through buildRequest, sends a GET, and routes the
 * response to the view's data, empty-state and completion callbacks. buildRequest copies
 * nextPageIndex into the caller's pageIndex, so the caller's DTO holds the paging state between
 * calls. buildFilter builds four single-choice modules and three date-range modules and hands them
 * to the view in one call.
 */
package com.cylelor.crm.mobile.biz.customer.smallamount

import android.content.Context

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.homepages.customer.CustomerSortRole
import com.cylelor.crm.mobile.homepages.customer.bean.CustomerSearchDTO
import com.cylelor.crm.mobile.homepages.customer.filter.module.CustomerFilterModule
import com.cylelor.crm.mobile.homepages.customer.filter.module.MultiFilterModule
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.networks.responses.RespCustomerIndex
import com.cylelor.crm.mobile.utils.ToastUtil
import com.cylelor.crm.mobile.utils.analysis.AnalyzeUtils
import com.calnonex.slothrestme.SlothString

/**
 * 小额管理presenter
 *
 */

class SmallAmountPresenter(private val mView: SmallAmountContract.View) : SmallAmountContract.Presenter {

    /**
     * Does nothing here; the filter menus come from buildFilter.
     */
    override fun queryFilterData(context: Context) {

    }

    override fun start() {

    }

    init {

        // The presenter registers itself with the view as soon as it is constructed, so the view
        // must already exist and must not rely on having a presenter before this runs.
        mView.setPresenter(this)
    }

    override fun queryCustomerData(context: Context, searchDTO: CustomerSearchDTO) {
        // buildRequest sets pageIndex to nextPageIndex, so a repeated call before the caller
        // advances nextPageIndex is dropped. For example, pageIndex 2 and nextPageIndex 2 returns
        // at once, while nextPageIndex 3 requests page 3.
        if (searchDTO.pageIndex == searchDTO.nextPageIndex) {
            return
        }
        mView.showLoadingAction(true)
        // An analytics event is logged under the caller's bch value before the request is sent.
        AnalyzeUtils.getInstance().onEvent(searchDTO.bch)
        // This runs after the guard because buildRequest writes nextPageIndex into
        // searchDTO.pageIndex, which is the state the guard compares on the next call.
        val requestSearchDto = buildRequest(searchDTO)

        // Only the listed fields of the built request are sent as query parameters. sort is always
        // the empty string that buildRequest sets.
        SlothString.request(RestConstants.CUSTOMER_SMALL)
                .param("pageIndex", requestSearchDto.pageIndex.toString())
                .param("pageSize", requestSearchDto.pageSize.toString())
                .param("tags", requestSearchDto.tags)
                .param("code", requestSearchDto.code)
                .param("sort", requestSearchDto.sort)
                .param("filter", requestSearchDto.filter)
                .param("type", requestSearchDto.type)
                .param("opDateStart", requestSearchDto.opDateStart)
                .param("opDateEnd", requestSearchDto.opDateEnd)
                .param("actDateStart", requestSearchDto.actDateStart)
                .param("actDateEnd", requestSearchDto.actDateEnd)
                .param("traDateStart", requestSearchDto.traDateStart)
                .param("traDateEnd", requestSearchDto.traDateEnd)
                .onSuccess(RespCustomerIndex::class.java) { resp ->

                    if (resp.error()) {
                        // A response flagged as an error is shown as an empty list, with the
                        // server message in a toast.
                        mView.showNoCustomData(true)
                        ToastUtil.showShort(resp.message)
                        return@onSuccess
                    }

                    // Any earlier error view is cleared once a response without the error flag
                    // arrives.
                    mView.showErrorAction(false)
                    val info = resp.info
                    val list = info?.list
                    // A missing info or list is treated as no data.
                    if (info == null || list == null) {
                        mView.showNoCustomData(true)
                        return@onSuccess
                    }
                    // An empty list counts as "no customers" only on the first page. An empty
                    // later page still reaches setSearchCustomerData.
                    if (info.isFirstPage && list.isEmpty()) {
                        mView.showNoCustomData(true)
                        return@onSuccess
                    }

                    // The page is handed to the view before the empty-state view is hidden.
                    mView.setSearchCustomerData(info)
                    mView.showNoCustomData(false)
                }
        .onFailed { code, msg ->
            ToastUtil.showShort(msg)
            // A transport or request failure shows the library's message in a toast and switches
            // to the empty state.
            mView.showNoCustomData(true)
        }
        .onCompleted {
            mView.onQueryCustomDataComplete()
        }
        .get()
    }

    /**
     * The view receives the modules in the order they are added. Only the sort module starts
     * selected, and it has no hitTitle. The group module is marked with viewType 1 and the three
     * date modules with viewType 2.
     */
    override fun buildFilter(context: Context) {
        var filterModules = mutableListOf<CustomerFilterModule>()
        val standardModule = CustomerFilterModule()
        standardModule.title = "是否达标"
        standardModule.defaultTitle = "是否达标"
        standardModule.hitTitle = context.resources.getString(R.string.customer_filter_small_amount_standard_unlimit)
        standardModule.map = CustomerSortRole.smallAmountStandard
        standardModule.select = false

        val smallTagModule = CustomerFilterModule()
        smallTagModule.title = "小额标签"
        smallTagModule.defaultTitle = "小额标签"
        smallTagModule.hitTitle = context.resources.getString(R.string.customer_filter_small_amount_tag_unlimit)
        smallTagModule.map = CustomerSortRole.smallAmountTag
        smallTagModule.select = false

        val sortRoleModule = CustomerFilterModule()
        sortRoleModule.title = context.resources.getString(R.string.customer_filter_small_amount_sort_cwxerqpx)
        sortRoleModule.defaultTitle = context.resources.getString(R.string.customer_filter_small_amount_sort_cwxerqpx)
        sortRoleModule.map = CustomerSortRole.smallAmountSort
        sortRoleModule.select = true

        val groupModule = CustomerFilterModule()
        groupModule.title = context.getString(R.string.customer_group_filter)
        groupModule.defaultTitle = context.getString(R.string.customer_group_filter)
        groupModule.hitTitle = context.getString(R.string.customer_group_filter)
        groupModule.select = false
        groupModule.viewType = 1

        filterModules.add(standardModule)
        filterModules.add(smallTagModule)
        filterModules.add(sortRoleModule)
        filterModules.add(groupModule)

        var multiFilterModules = mutableListOf<MultiFilterModule>()
        val accountOpenModule = MultiFilterModule()
        accountOpenModule.title = context.getString(R.string.customer_filter_small_amount_open_acount_date)
        // The range map is looked up by the localized title string, so the keys of
        // smallAmountFilter must equal these string resources. A missing key gives null, and the
        // cast to a non-null LinkedHashMap then throws.
        accountOpenModule.map = CustomerSortRole.smallAmountFilter[context.getString(R.string.customer_filter_small_amount_open_acount_date)] as LinkedHashMap<Any?, Any?>
        accountOpenModule.viewType = 2

        val smallDateModule = MultiFilterModule()
        smallDateModule.title = context.getString(R.string.customer_filter_small_amount_be_small_date)
        smallDateModule.map = CustomerSortRole.smallAmountFilter[context.getString(R.string.customer_filter_small_amount_be_small_date)] as LinkedHashMap<Any?, Any?>
        smallDateModule.viewType = 2

        val standardDateModule = MultiFilterModule()
        standardDateModule.title = context.getString(R.string.customer_filter_small_amount_standard_date)
        standardDateModule.map = CustomerSortRole.smallAmountFilter[context.getString(R.string.customer_filter_small_amount_standard_date)] as LinkedHashMap<Any?, Any?>
        standardDateModule.viewType = 2

        multiFilterModules.add(accountOpenModule)
        multiFilterModules.add(smallDateModule)
        multiFilterModules.add(standardDateModule)

        mView.showFilterData(filterModules, multiFilterModules)
    }


    /**
     * 根据筛选条件构造后台请求
     * 将本地的 20 30w 小写全部转为 200000 300000 ，即乘10000
     */
    private fun buildRequest(searchDTO: CustomerSearchDTO): CustomerSearchDTO {
        // This changes the caller's DTO, not the copy, and it is what makes the duplicate-page
        // guard in queryCustomerData work.
        searchDTO.pageIndex = searchDTO.nextPageIndex
        val request = CustomerSearchDTO()
        // The amount bounds are scaled by 10000 through echoGetString. An empty bound stays empty.
        request.fzStart = echoGetString(searchDTO.fzStart)
        request.fzEnd = echoGetString(searchDTO.fzEnd)
        request.otherStart = echoGetString(searchDTO.otherStart)
        request.otherEnd = echoGetString(searchDTO.otherEnd)
        request.opDateStart = searchDTO.opDateStart
        request.opDateEnd = searchDTO.opDateEnd
        request.actDateStart = searchDTO.actDateStart
        request.actDateEnd = searchDTO.actDateEnd
        request.traDateStart = searchDTO.traDateStart
        request.traDateEnd = searchDTO.traDateEnd
        // The values of selectFilterDt are joined with commas; for example, values "A" and "B"
        // give "A,B". If the map is empty, request.code keeps its default value.
        var code = ""
        //遍历decode
        for ((_, value) in searchDTO.selectFilterDt) {
            code += value
            code += ","
        }
        var tag = ""
        // Tags are built from selectFilterPh the same way.
        for ((_, value) in searchDTO.selectFilterPh) {
            tag += value
            tag += ","
        }
        // The trailing comma is removed, and code is set only when at least one value was
        // appended.
        if (code.length > 0 && code[code.length - 1] == ',') {
            code = code.substring(0, code.length - 1)
            request.code = code
        }
        if (tag.length > 0 && tag[tag.length - 1] == ',') {
            tag = tag.substring(0, tag.length - 1)
            request.tags = tag
        }

        request.pageIndex = searchDTO.nextPageIndex
        // The page size is fixed at 20, whatever the caller set.
        request.pageSize = 20
        request.serviceStart = searchDTO.serviceStart
        request.serviceEnd = searchDTO.serviceEnd
        request.sort = ""
        request.filter = searchDTO.filter
        request.pkgType = searchDTO.pkgType
        request.type = searchDTO.type
        return request

    }


    /**
     * Scales a numeric string by 10000: "20" gives "200000", and an empty string gives an empty
     * string. Any text that is not a whole number, including surrounding spaces, makes toLong
     * throw NumberFormatException.
     */
    private fun echoGetString(str: String): String {
        return if (str.isNotEmpty()) {
            (str.toLong() * 10000).toString()
        } else {
            ""
        }
    }


}
