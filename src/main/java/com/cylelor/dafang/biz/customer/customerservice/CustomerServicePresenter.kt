/*
 * Drives the customer service screen by turning view requests into REST calls and translating each
 * response into calls on the bound View. Every query builds a request on SlothString, registers
 * success and failure handlers and ends the chain with get(); results reach the screen only
 * through mView, except for createMenuData, which builds a fixed menu locally. The customer search
 * keeps paging state on the caller's CustomerSearchDTO, so repeated calls for the same page are
 * dropped. In each query a reply flagged by error() leads to the same kind of view calls as a
 * failed request.
 */
package com.cylelor.dafang.biz.customer.customerservice

import com.cylelor.dafang.extensions.scaledByTenThousand
import android.content.Context
import com.cylelor.dafang.R
import com.cylelor.dafang.biz.customer.customerservice.module.CustomerServiceTypeModule
import com.cylelor.dafang.homepages.customer.CustomerSortRole
import com.cylelor.dafang.homepages.customer.bean.CustomerSearchDTO
import com.cylelor.dafang.homepages.customer.filter.module.CustomerFilterModule
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.responses.RespCustomerFilter
import com.cylelor.dafang.networks.responses.RespCustomerIndex
import com.cylelor.dafang.networks.responses.RespCustomerServicePKGContent
import com.cylelor.dafang.networks.responses.RespCustomerServicePackage
import com.cylelor.dafang.utils.analysis.AnalyzeUtils
import com.calnonex.slothrestme.SlothString

/**
 * Registers itself on the view during construction, so the view can call back into it as soon as
 * the presenter exists; mView is its only state.
 */
class CustomerServicePresenter(val mView: CustomerServiceContract.View): CustomerServiceContract.Presenter{

    init {
        mView.setPresenter(this)
    }

    override fun start() {

    }

    /**
     * Returns four fixed entries; on the first three, tag identifies which filter the entry drives
     * and map supplies its options from CustomerSortRole. Only the sort entry starts with isSelect
     * set.
     */
    override fun createMenuData(context: Context): List<CustomerFilterModule>{
        val menu = ArrayList<CustomerFilterModule>()
        menu.add(CustomerFilterModule().apply {
            title = context.getString(R.string.customer_group_by_status)
            defaultTitle = context.getString(R.string.customer_group_by_status)
            hitTitle = context.getString(R.string.customer_filter_status_all)
            tag = "customerCode"
            map = CustomerSortRole.status
        })
        menu.add(CustomerFilterModule().apply {
            title = context.getString(R.string.customer_group_by_tag)
            defaultTitle = context.getString(R.string.customer_group_by_tag)
            hitTitle = context.getString(R.string.customer_filter_tag_any)
            tag = "customerFilter"
            map = CustomerSortRole.tag
        })
        menu.add(CustomerFilterModule().apply {
            title = context.getString(R.string.customer_filter_sort_desc)
            defaultTitle = context.getString(R.string.customer_filter_sort_desc)
            hitTitle = context.getString(R.string.customer_filter_sort_desc)
            tag = "customerSort"
            map = CustomerSortRole.sort
            isSelect = true
        })
        // The last entry uses viewType 1 and gets no tag or map; queryFilterData appends an
        // identical entry.
        menu.add(CustomerFilterModule().apply {
            title = context.getString(R.string.customer_group_filter)
            defaultTitle = context.getString(R.string.customer_group_filter)
            hitTitle = context.getString(R.string.customer_group_filter)
            isSelect = false
            viewType = 1
        })
        return menu
    }

    override fun queryTypeInfo() {
        SlothString.request(RestConstants.CUSTOMER_SERVICE_PKG_TYPE)
                .onSuccess(RespCustomerServicePackage::class.java){
                    respCustomerServicePackage ->
                    if (respCustomerServicePackage.error()){
                        mView.showErrorAction(true)
                        mView.showLoadingAction(false)
                        return@onSuccess
                    }

                    val modules = mutableListOf<CustomerServiceTypeModule>()
                    // When the server returns no packages, the view receives an empty list,
                    // without even the leading catch-all entry.
                    if (!respCustomerServicePackage.info.isNullOrEmpty()){
                        // Leading catch-all entry, preselected, carrying an empty type rather than
                        // a package ID.
                        modules.add(CustomerServiceTypeModule().apply {
                            count = "服务客户"
                            title = "全部"
                            isSelect = true
                            type = ""
                        })
                        for (dto in respCustomerServicePackage.info){
                            // Fields are not mapped by name: count holds the package name, type
                            // the package ID and title the value description.
                            modules.add(CustomerServiceTypeModule().apply {
                                count = dto.PKG_NAME
                                type = dto.PACKAGE_ID
                                title = dto.VALUE_DESC
                            })
                        }
                    }
                    // Only the error paths clear the loading indicator in this method.
                    mView.showTypeInfo(modules)

                }.onFailed{
                    _, _ ->
                    mView.showErrorAction(true)
                    mView.showLoadingAction(false)
                }.get()
    }

    override fun queryCustomerData(context: Context, searchDTO: CustomerSearchDTO) {
        // Duplicate-page guard: buildRequest copies nextPageIndex into pageIndex, so with
        // pageIndex 2 and nextPageIndex 3 the first call fetches page 3 and leaves pageIndex at 3,
        // and a second call made before nextPageIndex changes returns here without a request.
        if (searchDTO.pageIndex == searchDTO.nextPageIndex){
            return
        }
        mView.showLoadingAction(true)
        // Logs the analytics event carried in bch before the request is built.
        AnalyzeUtils.instance.onEvent(searchDTO.bch)
        // Also mutates searchDTO.pageIndex, which is what arms the guard above.
        val builderDto = buildRequest(searchDTO)
        SlothString.request(RestConstants.CUSTOMER_SEARCH)
                .param("pageIndex",builderDto.pageIndex.toString())
                .param("pageSize",builderDto.pageSize.toString())
                .param("FzStart",builderDto.fzStart)
                .param("FzEnd", builderDto.fzEnd)
                .param("otherStart", builderDto.otherStart)
                .param("otherEnd", builderDto.otherEnd)
                .param("serviceStart", builderDto.serviceStart)
                .param("serviceEnd", builderDto.serviceEnd)
                .param("tags", builderDto.tags)
                .param("code", builderDto.code)
                .param("sort", builderDto.sort)
                .param("filter", builderDto.filter)
                .param("pkgId",builderDto.pkgType)
                .param("type",builderDto.type)
                .onSuccess(RespCustomerIndex::class.java){
                    respCustomerIndex ->
                    if (respCustomerIndex.error()){
                        mView.showNoCustomData(true)
                        mView.showMsg(context.getString(R.string.notice),respCustomerIndex.message)
                        return@onSuccess
                    }
                    mView.showErrorAction(false)
                    val customers = respCustomerIndex.info
                    val list = customers?.list

                    if (customers != null && list != null){
                        // An empty list means no data only on the first page; an empty later page
                        // still goes to setSearchCustomerData with the no-data view hidden.
                        if (customers.isFirstPage && list.isEmpty()){
                            mView.showNoCustomData(true)
                        }else{
                            mView.setSearchCustomerData(customers)
                            mView.showNoCustomData(false)
                        }
                    }else{
                        // A null info or a null list is treated the same as no data.
                        mView.showNoCustomData(true)
                    }
                }.onFailed{
                    _, error ->
                    mView.showMsg(context.getString(R.string.notice),error)
                    mView.showNoCustomData(true)
                }.onCompleted {
                    // Signals completion to the view separately from the success and failure
                    // handlers.
                    mView.onQueryCustomDataComplete()
                }.get()
    }

    /**
     * 构建请求参数
     */
    private fun buildRequest(dto: CustomerSearchDTO): CustomerSearchDTO {
        // This is the only change made to the caller's DTO; every request value goes into a fresh
        // DTO, and the caller's selections are only read.
        dto.pageIndex = dto.nextPageIndex
        val buildDTO = CustomerSearchDTO()
        // The fz and other bounds are scaled through echoGetString, while the service bounds
        // further down are copied unscaled.
        buildDTO.fzStart = echoGetString(dto.fzStart)
        buildDTO.fzEnd = echoGetString(dto.fzEnd)
        buildDTO.otherStart = echoGetString(dto.otherStart)
        buildDTO.otherEnd = echoGetString(dto.otherEnd)
        // Joins the values of each selection map with commas and then drops the trailing comma,
        // e.g. values A and B give "A,B," and then "A,B". With no selections the string stays
        // empty and code or tags keeps the default of a new CustomerSearchDTO.
        var codes = ""
        for (entry in dto.selectFilterDt){
            codes += entry.value
            codes += ","
        }
        var tags = ""

        for (entry in dto.selectFilterPh){
            tags += entry.value
            tags += ","
        }

        if (codes.isNotEmpty() && codes[codes.length - 1] == ','){
            buildDTO.code = codes.substring(0, codes.length - 1)
        }
        if (tags.isNotEmpty() && tags[tags.length - 1] == ','){
            buildDTO.tags = tags.substring(0, tags.length - 1)
        }
        buildDTO.pageIndex = dto.nextPageIndex
        // Page size is fixed at 20, whatever the caller's DTO holds.
        buildDTO.pageSize = 20
        buildDTO.serviceStart = dto.serviceStart
        buildDTO.serviceEnd = dto.serviceEnd
        // Sort is always sent empty, whatever the caller selected.
        buildDTO.sort = ""
        buildDTO.filter = dto.filter
        buildDTO.pkgType = dto.pkgType
        buildDTO.type = dto.type
        return buildDTO
    }

    /**
     * 服务包内容
     */
    override fun queryPackageContentInfo(){
        SlothString.request(RestConstants.CUSTOMER_SERVICE_PKG_CONTENT)
                .onSuccess(RespCustomerServicePKGContent::class.java){
                    respCustomerServicePKGContent ->
                    if (respCustomerServicePKGContent.error()){
                        // A flagged reply and a failed request both report hasServicePkg as false
                        // with no content, so the view cannot tell them apart.
                        mView.showPackageContent(false,null)
                        return@onSuccess
                    }
                    mView.showPackageContent(true, respCustomerServicePKGContent.info)
                }
                .onFailed{
                    _, _ ->
                    mView.showPackageContent(false, null)
                }.get()
    }

    /**
     * Scales a whole-number input by 10000 for the server, e.g. "25" becomes "250000"; empty stays
     * empty. A non-numeric string gives an empty bound.
     */
    private fun echoGetString(str: String): String{
       if (str.isNotEmpty()){
           return str.scaledByTenThousand()
       }
        return ""
    }

    /**
     * Loads server-defined filter groups and shows them with the fixed viewType 1 entry appended.
     */
    override fun queryFilterData(context: Context) {
        mView.showLoadingAction(true)
        SlothString.request(RestConstants.CUSTOMER_FILTER)
                .onSuccess(RespCustomerFilter::class.java){
                    respCustomerFilter ->
                    if (respCustomerFilter.error()){
                        mView.showLoadingAction(false)
                        mView.showErrorAction(true)
                        return@onSuccess
                    }
                    mView.showErrorAction(false)
                    val module = ArrayList<CustomerFilterModule>()
                    for (filtrate in respCustomerFilter.info){
                        module.add(CustomerFilterModule().apply {
                            // Each group becomes a viewType 0 entry whose hitTitle is the group's
                            // default key rather than a title.
                            title = filtrate.defaultTitle
                            defaultTitle = filtrate.defaultTitle
                            hitTitle = filtrate.defaultKey
                            viewType = 0
                            // Clears any preset options before merging; items are merged in order,
                            // so a key repeated in a later item overwrites the earlier value.
                            map.clear()
                            for (item in filtrate.items){
                                map.putAll(item)
                            }
                        })
                    }
                    // Same trailing entry that createMenuData builds, so both menus end with it.
                    module.add(CustomerFilterModule().apply {
                        title = context.getString(R.string.customer_group_filter)
                        defaultTitle = context.getString(R.string.customer_group_filter)
                        hitTitle = context.getString(R.string.customer_group_filter)
                        isSelect = false
                        viewType = 1
                    })
                    // As in queryTypeInfo, only the error paths turn the loading indicator off
                    // here.
                    mView.showFilterData(module)
                }.onFailed{
                    _, _ ->
                    mView.showErrorAction(true)
                    mView.showLoadingAction(false)
                }.get()
    }
}
