/*
 * Loads a paged customer list with the fixed kcb flag set to 1, and builds the filter bar for it.
 * queryCustomerData moves the caller's page index forward and copies the search input into a fresh
 * request DTO, scaling amounts and joining selections. It then sends a GET through SlothRequest
 * and maps the response to the view's empty-state, error and result callbacks. queryFilterData
 * builds four filter modules from string resources and hands them to the view. The view and
 * presenter are linked in the constructor.
 */
package com.cylelor.crm.mobile.biz.customer.kechuangplate

import android.content.Context

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.homepages.customer.CustomerSortRole
import com.cylelor.crm.mobile.homepages.customer.bean.CustomerSearchDTO
import com.cylelor.crm.mobile.homepages.customer.filter.module.CustomerFilterModule
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.networks.responses.RespCustomerIndex
import com.cylelor.crm.mobile.utils.ToastUtil
import com.cylelor.crm.mobile.utils.analysis.AnalyzeUtils
import com.calnonex.slothrestme.SlothRequest
import com.calnonex.slothrestme.SlothString

class CustomerKeChuangPlatePresenter(view: CustomerKeChuangPlateContract.View):
        CustomerKeChuangPlateContract.Presenter {
    private val mView = view
    /**
     * Registering here gives the view its presenter as soon as the presenter is constructed, so
     * start has nothing left to do.
     */
    init {
        mView.setPresenter(this)
    }

    override fun start() {
    }

    override fun queryCustomerData(context: Context, searchDTO: CustomerSearchDTO) {
        // Stops the same page from being requested twice. buildRequest sets pageIndex to
        // nextPageIndex, so a repeated call before the caller advances nextPageIndex returns
        // without a request or a loading indicator.
        if(searchDTO.pageIndex == searchDTO.nextPageIndex) {
            return
        }
        mView.showLoadingAction(true)
        val dto = buildRequest(searchDTO)
        AnalyzeUtils.getInstance().onEvent(searchDTO.bch)
        SlothRequest.get(
                SlothString.request(RestConstants.CUSTOMER_SEARCH)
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
                        .param("kcb", "1")
                        .onSuccess(RespCustomerIndex::class.java) { resp ->
                            when {
                                // An error reported by the server shows the empty state and toasts
                                // the server message; the error view is not changed on this path.
                                resp.error() -> {
                                    mView.showNoCustomData(true)
                                    ToastUtil.showShort(resp.message)
                                }
                                else -> {
                                    mView.showErrorAction(false)
                                    val info = resp.info
                                    val list = info?.list
                                    when {
                                        // A null info or list counts as no data. An empty list
                                        // shows the empty state only on the first page; an empty
                                        // later page is still passed to setSearchCustomerData.
                                        info == null || list == null -> mView.showNoCustomData(true)
                                        info.isFirstPage && list.isEmpty() -> mView.showNoCustomData(true)
                                        else -> {
                                            mView.setSearchCustomerData(info)
                                            mView.showNoCustomData(false)
                                        }
                                    }
                                }
                            }
                        }.onFailed { _, message ->
                            ToastUtil.showShort(message)
                            mView.showNoCustomData(true)
                        }.onCompleted {
                            mView.onQueryCustomDataComplete()
                        }
        )
    }

    /**
     * Writes nextPageIndex into the caller's pageIndex, which the guard in queryCustomerData
     * depends on. It then returns a new DTO that holds only the request fields, with the page size
     * fixed at 20.
     */
    private fun buildRequest(searchDTO: CustomerSearchDTO):CustomerSearchDTO{
        searchDTO.pageIndex = searchDTO.nextPageIndex
        val dto = CustomerSearchDTO()
        dto.fzStart = echoGetString(searchDTO.fzStart)
        dto.fzEnd = echoGetString(searchDTO.fzEnd)
        dto.otherStart = echoGetString(searchDTO.otherStart)
        dto.otherEnd = echoGetString(searchDTO.otherEnd)
        var code = ""
        // Joins the selected values with a trailing comma after each one, so values a and b give
        // "a,b,", which is trimmed below to "a,b".
        for(item in searchDTO.selectFilterDt){
            code += "${item.value},"
        }
        var tags = ""
        for(item in searchDTO.selectFilterPh){
            tags += "${item.value},"
        }
        // Only selected values are sent; without any, the defaults of the new DTO stay
        if(code.isNotEmpty() && code[code.length - 1] == ','){
            dto.code = code.substring(0, code.length - 1)
        }
        if(tags.isNotEmpty() && tags[tags.length - 1] == ','){
            dto.tags = tags.substring(0, tags.length - 1)
        }
        dto.pageIndex = searchDTO.nextPageIndex
        dto.pageSize = 20
        dto.serviceStart = searchDTO.serviceStart
        dto.serviceEnd = searchDTO.serviceEnd
        dto.sort = ""
        dto.filter = searchDTO.filter
        // filter, pkgType and type are copied unchanged; pkgType is the value sent as the pkgId
        // parameter.
        dto.pkgType = searchDTO.pkgType
        dto.type = searchDTO.type
        return dto
    }

    // Scales the entered amount by 10000; an empty value stays empty
    private fun echoGetString(str: String): String {
        // For example, "15" becomes "150000". The text must be a whole number, because toLong
        // throws NumberFormatException on anything else, decimals included.
        return if(str.isNotEmpty()) {
            (str.toLong() * 10000).toString()
        } else {
           ""
        }
    }

    /**
     * Builds four modules in a fixed order: status, tag, sort and group. The first three carry the
     * tag keys customerCode, customerFilter and customerSort, with option maps from
     * CustomerSortRole. For status and tag, the hit title is the unlimited label.
     */
    override fun queryFilterData(context: Context) {
        val filterData = ArrayList<CustomerFilterModule>()
        var module = CustomerFilterModule()
        module.title = context.getString(R.string.customer_filter_ke_chuang_status)
        module.defaultTitle = context.getString(R.string.customer_filter_ke_chuang_status)
        module.hitTitle = context.getString(R.string.customer_filter_ke_chuang_status_unlimit)
        module.tag = "customerCode"
        module.map = CustomerSortRole.keChuangStatus
        filterData.add(module)

        module = CustomerFilterModule()
        module.title = context.getString(R.string.customer_filter_ke_chuang_tag)
        module.defaultTitle = context.getString(R.string.customer_filter_ke_chuang_tag)
        module.hitTitle = context.getString(R.string.customer_filter_ke_chuang_tag_unlimit)
        module.tag = "customerFilter"
        module.map = CustomerSortRole.keChuangTag
        filterData.add(module)

        module = CustomerFilterModule()
        module.title = context.getString(R.string.customer_filter_ke_chuang_sort_rjzcjx)
        module.defaultTitle = context.getString(R.string.customer_filter_ke_chuang_sort_rjzcjx)
        module.hitTitle = ""
        module.tag = "customerSort"
        module.map = CustomerSortRole.keChuangSort
        // The sort module is the only one that starts selected, and it has an empty hit title.
        module.select = true
        filterData.add(module)

        module = CustomerFilterModule()
        module.title = context.getString(R.string.customer_group_filter)
        module.defaultTitle = context.getString(R.string.customer_group_filter)
        module.hitTitle = context.getString(R.string.customer_group_filter)
        module.select = false
        // The group module has no tag or map and is the only module that sets viewType to 1.
        module.viewType = 1
        filterData.add(module)

        mView.showFilterData(filterData)
    }
}
