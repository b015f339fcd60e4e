/*
 * Implements the customer service presenter on top of SlothString requests, turning each response
 * into calls on the view it registers itself with at construction. Filter menus come either from
 * fixed local entries or from the filter endpoint, while service package types and package content
 * are fetched on their own. A customer search copies the caller's criteria into a fresh request
 * DTO, scaling the asset bounds and joining the selected filter values. It also advances the
 * caller's pageIndex, so the same page is not requested twice. Errors, empty results and loading
 * are reported through separate view toggles.
 */
package com.cylelor.crm.mobile.biz.customer.customerservice

import android.content.Context

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.biz.customer.customerservice.module.CustomerServiceTypeModule
import com.cylelor.crm.mobile.homepages.customer.CustomerSortRole
import com.cylelor.crm.mobile.homepages.customer.bean.CustomerSearchDTO
import com.cylelor.crm.mobile.homepages.customer.filter.module.CustomerFilterModule
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.networks.responses.RespCustomerFilter
import com.cylelor.crm.mobile.networks.responses.RespCustomerIndex
import com.cylelor.crm.mobile.networks.responses.RespCustomerServicePKGContent
import com.cylelor.crm.mobile.networks.responses.RespCustomerServicePackage
import com.cylelor.crm.mobile.utils.analysis.AnalyzeUtils
import com.calnonex.slothrestme.SlothString

class CustomerServicePresenter (

        val mView: CustomerServiceContract.View

) : CustomerServiceContract.Presenter {

    /**
     * Registering here sets the view's presenter as soon as this object exists, before any query
     * runs.
     */
    init {
        mView.presenter = this
    }

    /**
     * Built locally with no request: status, tag and sort entries in that order, each with its tag
     * and a map from CustomerSortRole, then the filter entry with viewType 1; only the sort entry
     * starts selected.
     */
    override fun createMenuData(context: Context): List<CustomerFilterModule> {
        val data = mutableListOf<CustomerFilterModule>()

        //重点客户
        CustomerFilterModule().apply {
            title = context.getString(R.string.customer_group_by_status)
            defaultTitle = context.getString(R.string.customer_group_by_status)
            hitTitle = context.getString(R.string.customer_filter_status_all)
            tag = "customerCode"
            map = CustomerSortRole.status
            data.add(this)
        }

        //标签
        CustomerFilterModule().apply {
            title = context.getString(R.string.customer_group_by_tag)
            defaultTitle = context.getString(R.string.customer_group_by_tag)
            hitTitle = context.getString(R.string.customer_filter_tag_any)
            tag = "customerFilter"
            map = CustomerSortRole.tag
            data.add(this)
        }

        //排序
        CustomerFilterModule().apply {
            title = context.getString(R.string.customer_filter_sort_desc)
            defaultTitle = context.getString(R.string.customer_filter_sort_desc)
            hitTitle = context.getString(R.string.customer_filter_sort_desc)
            tag = "customerSort"
            map = CustomerSortRole.sort
            select = true
            data.add(this)
        }

        //筛选
        CustomerFilterModule().apply {
            title = context.getString(R.string.customer_group_filter)
            defaultTitle = context.getString(R.string.customer_group_filter)
            hitTitle = context.getString(R.string.customer_group_filter)
            select = false
            viewType = 1
            data.add(this)
        }

        return data
    }

    /**
     * 获取客户服务包信息
     */
    override fun queryTypeInfo() {
        // The loading indicator is not switched on here, but a failed or error response still
        // switches it off and shows the error state.
        SlothString.request(RestConstants.CUSTOMER_SERVICE_PKG_TYPE)
                .onSuccess(RespCustomerServicePackage::class.java, { response ->

                    if (response.error()) {
                        mView.showErrorAction(true)
                        mView.showLoadingAction(false)
                        return@onSuccess
                    }

                    // With a non-empty info, the list starts with an all entry that is marked
                    // selected and whose empty type picks no package, so a reply with three
                    // packages gives four entries; a null or empty info yields an empty list.
                    val list = arrayListOf<CustomerServiceTypeModule>()
                    response.info?.let {
                        if (it.isNotEmpty()) {
                            list.add(CustomerServiceTypeModule().apply {
                                count = "服务客户"
                                title = "全部"
                                select = true
                                type = ""
                            })
                            response.info.forEach {
                                val module = CustomerServiceTypeModule()
                                module.apply {
                                    // count carries the package name, type the package id and
                                    // title the value description.
                                    count = it.PKG_NAME
                                    type = it.PACKAGE_ID
                                    title = it.VALUE_DESC
                                }
                                list.add(module)
                            }
                        }
                    }
                    mView.showTypeInfo(list)
                }).onFailed({ _, _ ->
                    mView.showErrorAction(true)
                    mView.showLoadingAction(false)
                })
                .get()
    }

    /**
     * Success with info and failure without data both go through showPackageContent, and its
     * boolean tells the view which case it got.
     */
    override fun queryPackageContentInfo() {
        SlothString.request(RestConstants.CUSTOMER_SERVICE_PKG_CONTENT)
                .onSuccess(RespCustomerServicePKGContent::class.java, { response ->
                    if (response.error()) {
                        mView.showPackageContent(false, null)
                        return@onSuccess
                    }
                    mView.showPackageContent(true, response.info)
                }).onFailed({ _, _ ->
                    mView.showPackageContent(false, null)
                })
                .get()
    }

    /**
     * Each server filter group becomes a viewType 0 entry, and the fixed filter entry with
     * viewType 1 is appended last, matching how createMenuData ends.
     */
    override fun queryFilterData(context: Context) {
        mView.showLoadingAction(true)
        SlothString.request(RestConstants.CUSTOMER_FILTER)
                .onSuccess(RespCustomerFilter::class.java, { response ->
                    if (response.error()) {
                        mView.showLoadingAction(false)
                        mView.showErrorAction(true)
                        return@onSuccess
                    }
                    mView.showErrorAction(false)

                    //添加筛选内容
                    val list = arrayListOf<CustomerFilterModule>()
                    response.info.forEach {
                        CustomerFilterModule().apply {
                            title = it.defaultTitle
                            defaultTitle = it.defaultTitle
                            hitTitle = it.defaultKey
                            viewType = 0
                            // The module's map is cleared and then every item map is merged into
                            // it, so a key repeated across items keeps the last value.
                            map.clear()
                            it.items.forEach {
                                map.putAll(it)
                            }
                            list.add(this)
                        }
                    }

                    //添加筛选
                    CustomerFilterModule().apply {
                        title = context.getString(R.string.customer_group_filter)
                        defaultTitle = context.getString(R.string.customer_group_filter)
                        hitTitle = context.getString(R.string.customer_group_filter)
                        select = false
                        viewType = 1
                        list.add(this)
                    }

                    //更新数据源
                    mView.showFilterData(list)

                }).onFailed({ _, _ ->
                    mView.showErrorAction(true)
                    mView.showLoadingAction(false)
                })
                .get()
    }

    override fun queryCustomerData(context: Context, searchDTO: CustomerSearchDTO) {
        //锁定当前页面
        if (searchDTO.pageIndex == searchDTO.nextPageIndex) {
            return
        }

        //发送请求
        mView.showLoadingAction(true)

        // An analytics event named by searchDTO.bch is logged for every search that passes the
        // guard.
        AnalyzeUtils.getInstance().onEvent(searchDTO.bch)

        //获取请参数
        val dto = buildRequest(searchDTO)

        // Every field of the built DTO is sent as a string parameter; pkgType goes out under the
        // name pkgId.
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
                .param("type", dto.type)
                .onSuccess(RespCustomerIndex::class.java, { response ->
                    if (response.error()) {
                        // A server-side error shows both the empty state and the server's message
                        // under the notice title.
                        mView.showNoCustomData(true)
                        mView.showMsg(context.getString(R.string.notice), response.message)
                        return@onSuccess
                    }

                    mView.showErrorAction(false)

                    val info = response.info
                    // A missing info or list is treated as no data and never reaches the view's
                    // data setter.
                    if (info == null || info.list == null) {
                        mView.showNoCustomData(true)
                        return@onSuccess
                    }

                    //第一页没有数据，显示空白界面
                    if (info.isFirstPage && info.list.isEmpty()) {
                        mView.showNoCustomData(true)
                        return@onSuccess
                    }

                    //有数据界面
                    mView.setSearchCustomerData(info)
                    mView.showNoCustomData(false)
                }).onFailed({ _, msg ->
                    mView.showMsg(context.getString(R.string.notice), msg)
                    mView.showNoCustomData(true)
                }).onCompleted({
                    mView.onQueryCustomDataComplete()
                })
                .get()
    }

    /**
     * 生成最终请求参数
     */
    private fun buildRequest(searchDTO: CustomerSearchDTO): CustomerSearchDTO {

        //1.设置页数
        searchDTO.pageIndex = searchDTO.nextPageIndex

        // A fresh DTO is filled so only the fields set below are sent; anything else keeps the
        // DTO's defaults.
        val dto = CustomerSearchDTO()

        //2.规范化资产区间
        dto.fzStart = echoGetString(searchDTO.fzStart)
        dto.fzEnd = echoGetString(searchDTO.fzEnd)
        dto.otherStart = echoGetString(searchDTO.otherStart)
        dto.otherEnd = echoGetString(searchDTO.otherEnd)

        //3.拼接"重点客户", "客户状态"
        var filterDT = ""
        // Selected values are joined with commas, so values A and B give "A,B," and the trailing
        // comma is cut below to "A,B"; with nothing selected, code and tags keep their defaults.
        for (key in searchDTO.selectFilterDt) {
            filterDT += (key.value + ",")
        }
        var filterPh = ""
        for (key in searchDTO.selectFilterPh) {
            filterPh += (key.value + ",")
        }
        if (filterDT.isNotEmpty() && filterDT[filterDT.length - 1] == ',') {
            dto.code = filterDT.substring(0, filterDT.length - 1)
        }
        if (filterPh.isNotEmpty() && filterPh[filterPh.length - 1] == ',') {
            dto.tags = filterPh.substring(0, filterPh.length - 1)
        }

        //4.公共部分
        dto.pageIndex = searchDTO.nextPageIndex
        // Page size is fixed at 20, whatever the caller's DTO holds.
        dto.pageSize = 20
        dto.serviceStart = searchDTO.serviceStart
        dto.serviceEnd = searchDTO.serviceEnd
        dto.sort = ""
        dto.filter = searchDTO.filter

        //5.此页面添加了包信息控制
        dto.pkgType = searchDTO.pkgType

        //6.此页面添加了服务包类型控制
        dto.type = searchDTO.type

        return dto
    }

    /**
     * 处理输入框中的值
     */
    private fun echoGetString(str: String): String {
        // Multiplies the entered whole number by 10000, so "5" becomes "50000"; empty input stays
        // empty, text that is not a whole number makes toLong throw NumberFormatException, and
        // products beyond the Long range wrap around.
        return if (str.isNotEmpty()) {
            val value: Long = str.toLong()
            (value * 10000).toString()
        } else {
            ""
        }
    }

    override fun start() {}
}
