/*
 * Loads customer filter options and paged customer search results and hands them to a view, using
 * SlothString GET requests. queryFilterData turns the filter response into filter modules and
 * appends a group-filter entry. queryCustomerData copies the caller's search DTO into a request
 * DTO, sends it, and reports data, the empty state or errors back to the view. The caller's search
 * DTO is shared state: each query sets its pageIndex to nextPageIndex, and a call where the two
 * already match sends nothing.
 */
package com.cylelor.dafang.biz.customer.customer

import com.cylelor.dafang.extensions.scaledByTenThousand
import android.content.Context

import com.cylelor.dafang.R
import com.cylelor.dafang.homepages.customer.bean.CustomerSearchDTO
import com.cylelor.dafang.homepages.customer.filter.module.CustomerFilterModule
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.responses.RespCustomerFilter
import com.cylelor.dafang.networks.responses.RespCustomerIndex
import com.cylelor.dafang.utils.analysis.AnalyzeUtils
import com.calnonex.slothrestme.SlothString

class CustomerPresenter(view: CustomerContract.View) : CustomerContract.Presenter {
    private val mView: CustomerContract.View = view

    init {
        // Registering in init means the view holds this presenter as soon as it is constructed.
        mView.setPresenter(this)
    }

    override fun start() {}

    override fun queryFilterData(context: Context) {
        mView.showLoadingAction(true)
        val request = SlothString.request(RestConstants.CUSTOMER_FILTER).onSuccess(RespCustomerFilter::class.java) {
            // An error response hides loading and shows the error state; the success path below
            // does not call showLoadingAction(false) itself.
            if (it.error()) {
                mView.showLoadingAction(false)
                mView.showErrorAction(true)
                return@onSuccess
            }
            mView.showErrorAction(false)
            val list = mutableListOf<CustomerFilterModule>()
            for (vo in it.info) {
                val module = CustomerFilterModule()
                module.title = vo.defaultTitle
                module.defaultTitle = vo.defaultTitle
                // hitTitle starts as the server's defaultKey, while title and defaultTitle both
                // take defaultTitle.
                module.hitTitle = vo.defaultKey
                module.viewType = 0
                module.map.clear()
                // All item maps are merged into one map, so a key repeated in a later map
                // overwrites the earlier value.
                for (map in vo.items) {
                    module.map.putAll(map)
                }
                list.add(module)
            }

            // After the server entries, the list always ends with one group-filter module of
            // viewType 1, whose three titles all come from the same string resource.
            val module = CustomerFilterModule()
            module.title = context.getString(R.string.customer_group_filter)
            module.defaultTitle = context.getString(R.string.customer_group_filter)
            module.hitTitle = context.getString(R.string.customer_group_filter)
            module.isSelect = false
            module.viewType = 1
            list.add(module)
            mView.showFilterData(list)
        }.onFailed { _, _ ->
            mView.showErrorAction(true)
            mView.showLoadingAction(false)
        }
        request.get()
    }

    override fun queryCustomerData(context: Context, searchDTO: CustomerSearchDTO) {
        // buildRequest copies nextPageIndex into pageIndex, so a repeat call before the caller
        // advances nextPageIndex returns here and the same page is not requested twice.
        if (searchDTO.pageIndex == searchDTO.nextPageIndex) {
            return
        }
        mView.showLoadingAction(true)
        // An analytics event is logged with the DTO's bch value on every query that passes the
        // guard.
        AnalyzeUtils.getInstance().onEvent(searchDTO.bch)
        val dto = buildRequest(searchDTO)
        val request = SlothString
                .request(RestConstants.CUSTOMER_SEARCH)
                .param("pageIndex", "${dto.pageIndex}")
                .param("pageSize", "${dto.pageSize}")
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
                .param("type", dto.type)
                .onSuccess(RespCustomerIndex::class.java) {
                    // An error response shows the no-data state together with the server message,
                    // under the notice title.
                    if (it.error()) {
                        mView.showNoCustomData(true)
                        mView.showMsg(context.getString(R.string.notice), it.message)
                        return@onSuccess
                    }
                    mView.showErrorAction(false)
                    // A null info or a null list is treated as no data.
                    if (it.info != null && it.info.list != null) {
                        if (it.info.isFirstPage && it.info.list.isEmpty()) {
                            // 第一页，同时返回的列表个数为零，我们可以说明此页没有数据
                            mView.showNoCustomData(true)
                            return@onSuccess
                        }
                        mView.setSearchCustomerData(it.info)
                        mView.showNoCustomData(false)
                    } else {
                        mView.showNoCustomData(true)
                    }
                }
                .onFailed{ error: Int, message: String ->
                    mView.showMsg(context.getString(R.string.notice), message)
                    mView.showNoCustomData(true)
                }
                .onCompleted {
                    mView.onQueryCustomDataComplete()
                }
        request.get()
    }

    private fun buildRequest(searchDTO: CustomerSearchDTO): CustomerSearchDTO {
        // This mutates the caller's DTO rather than the copy, which is what makes the guard in
        // queryCustomerData work.
        searchDTO.pageIndex = searchDTO.nextPageIndex
        val dto = CustomerSearchDTO()
        dto.fzStart = echoGetString(searchDTO.fzStart)
        dto.fzEnd = echoGetString(searchDTO.fzEnd)
        dto.otherStart = echoGetString(searchDTO.otherStart)
        dto.otherEnd = echoGetString(searchDTO.otherEnd)
        // Selected values are joined with a trailing comma that is trimmed below: values "a" and
        // "b" build "a,b," and are sent as "a,b". With nothing selected, code and tags keep the
        // new DTO's defaults.
        val dt = StringBuilder()
        for (entry in searchDTO.selectFilterDt.entries) {
            dt.append(entry.value).append(",")
        }
        val ph = StringBuilder()
        for (entry in searchDTO.selectFilterPh.entries) {
            ph.append(entry.value).append(",")
        }
        if (dt.isNotEmpty() && (dt[dt.length-1] == ',')) {
            dto.code = dt.substring(0, dt.length-1)
        }
        if (ph.isNotEmpty() && (ph[ph.length-1] == ',')) {
            dto.tags = ph.substring(0, ph.length-1)
        }
        dto.pageIndex = searchDTO.nextPageIndex
        // Page size is fixed at 20, and sort is always sent as an empty string.
        dto.pageSize = 20
        dto.serviceStart = searchDTO.serviceStart
        dto.serviceEnd = searchDTO.serviceEnd
        dto.sort = ""
        dto.filter = searchDTO.filter
        dto.type = searchDTO.type
        return dto
    }

    /**
     * Empty input skips scaledByTenThousand and stays empty.
     */
    private fun echoGetString(str: String): String {
        // Scales by 10000, so "5" is sent as "50000". An empty string or non-numeric input gives
        // an empty bound.
        return if(str.isNotEmpty()) str.scaledByTenThousand() else ""
    }

}
