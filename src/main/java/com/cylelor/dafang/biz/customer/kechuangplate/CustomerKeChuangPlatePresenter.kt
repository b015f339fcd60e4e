/*
 * Drives the contract's View for a kcb-flagged customer search. queryCustomerData turns the
 * caller's search state into a fresh request object, sends it as a GET, and routes the reply to
 * the View's empty-state, data and completion callbacks. queryFilterData builds a fixed list of
 * four filter modules for the View. The caller's CustomerSearchDTO is shared state: buildRequest
 * sets its pageIndex to nextPageIndex. That value is what the duplicate check at the top of
 * queryCustomerData compares against, so the caller must move nextPageIndex before each new page
 * can be fetched.
 */
package com.cylelor.dafang.biz.customer.kechuangplate

import com.cylelor.dafang.extensions.scaledByTenThousand
import android.content.Context

import com.cylelor.dafang.R
import com.cylelor.dafang.homepages.customer.CustomerSortRole
import com.cylelor.dafang.homepages.customer.bean.CustomerSearchDTO
import com.cylelor.dafang.homepages.customer.filter.module.CustomerFilterModule
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.responses.RespCustomerIndex
import com.cylelor.dafang.utils.ToastUtil
import com.cylelor.dafang.utils.analysis.AnalyzeUtils
import com.calnonex.slothrestme.SlothRequest
import com.calnonex.slothrestme.SlothString

class CustomerKeChuangPlatePresenter(private val mView: CustomerKeChuangPlateContract.View) :
    CustomerKeChuangPlateContract.Presenter {
    init {
        mView.setPresenter(this)
    }

    override fun start() {

    }

    override fun queryCustomerData(context: Context, searchDTO: CustomerSearchDTO) {
        // Once a page has been requested, pageIndex equals nextPageIndex. With pageIndex=2 and
        // nextPageIndex still 2, a repeated call returns here without any request or View
        // callback.
        if (searchDTO.pageIndex == searchDTO.nextPageIndex) {
            return
        }

        mView.showLoadingAction(true)
        // Must run before the request: it both marks the page as requested on the caller's object
        // and builds the parameters sent below.
        val dto = buildRequest(searchDTO)
        AnalyzeUtils.getInstance().onEvent(searchDTO.bch)
        SlothRequest.get(
            SlothString
                .request(RestConstants.CUSTOMER_SEARCH)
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
                .onSuccess(RespCustomerIndex::class.java) { _, it ->
                    if (it.error()) {//异常
                        // A server-reported error shows the empty state and toasts the server
                        // message.
                        mView.showNoCustomData(true)
                        ToastUtil.showShort(it.message)
                    } else {
                        mView.showErrorAction(false)
                        // The empty state appears only for a missing list or an empty first page.
                        // An empty later page still goes to setSearchCustomerData.
                        if (it.info?.list == null || (it.info!!.isFirstPage && it.info!!.list!!.isEmpty())) {//异常
                            mView.showNoCustomData(true)
                        } else {
                            mView.setSearchCustomerData(it.info!!)
                            mView.showNoCustomData(false)
                        }
                    }
                }
                .onFailed { _, _, message ->//请求失败
                    ToastUtil.showShort(message)
                    mView.showNoCustomData(true)
                }
                .onCompleted {
                    // Called through onCompleted, separately from the success and failure handlers
                    // above.
                    mView.onQueryCustomDataComplete()
                }
        )
    }

    /**
     * Mutates only the input's pageIndex. Everything sent is copied into a new DTO, so the
     * caller's bounds and selections stay unscaled and unjoined.
     */
    private fun buildRequest(searchDTO: CustomerSearchDTO): CustomerSearchDTO {
        searchDTO.pageIndex = searchDTO.nextPageIndex
        val dto = CustomerSearchDTO()
        dto.fzStart = echoGetString(searchDTO.fzStart)
        dto.fzEnd = echoGetString(searchDTO.fzEnd)
        dto.otherStart = echoGetString(searchDTO.otherStart)
        dto.otherEnd = echoGetString(searchDTO.otherEnd)
        val dd = StringBuilder()
        // Selected values are joined with commas, and the trailing comma is cut below. For
        // example, "A" and "B" become "A,B,", then "A,B". With no selection, code and tags keep
        // the new DTO's defaults.
        searchDTO.selectFilterDt.forEach {
            dd.append(it.value).append(",")
        }
        val tt = StringBuilder()
        searchDTO.selectFilterPh.forEach {
            tt.append(it.value).append(",")
        }
        var filterDTCode = dd.toString()
        var filterTags = tt.toString()
        if (filterDTCode.isNotEmpty()) {
            if (',' == filterDTCode[filterDTCode.length - 1]) {
                filterDTCode = filterDTCode.substring(0, filterDTCode.length - 1)
            }
            dto.code = filterDTCode
        }

        if (filterTags.isNotEmpty()) {
            if (',' == filterTags[filterTags.length - 1]) {
                filterTags = filterTags.substring(0, filterTags.length - 1)
            }
            dto.tags = filterTags
        }
        dto.pageIndex = searchDTO.nextPageIndex
        // The page size is fixed at 20 whatever the caller's object holds.
        dto.pageSize = 20
        dto.serviceStart = searchDTO.serviceStart
        dto.serviceEnd = searchDTO.serviceEnd
        // Sort is always sent empty; the caller's sort value is not copied.
        dto.sort = ""
        dto.filter = searchDTO.filter
        dto.pkgType = searchDTO.pkgType
        dto.type = searchDTO.type
        return dto
    }

    // 以万为单位的输入换算成实际数值
    private fun echoGetString(str: String): String {
        // Empty input stays empty, otherwise "15" becomes "150000". Non-numeric text gives an
        // empty bound.
        if (str.isNotEmpty()) {
            return str.scaledByTenThousand()
        }
        return ""
    }

    /**
     * Builds four modules in a fixed order: status (tag "customerCode"), tag (tag
     * "customerFilter"), sort (tag "customerSort") and group. Each of the first three takes its
     * option map from CustomerSortRole.
     */
    override fun queryFilterData(context: Context) {
        val data = ArrayList<CustomerFilterModule>()
        run {
            val temp = CustomerFilterModule()
            temp.title = context.getString(R.string.customer_filter_ke_chuang_status)
            temp.defaultTitle = context.getString(R.string.customer_filter_ke_chuang_status)
            temp.hitTitle = context.getString(R.string.customer_filter_ke_chuang_status_unlimit)
            temp.tag = "customerCode"
            temp.map = CustomerSortRole.keChuangStatus
            data.add(temp)
        }
        run {
            val temp = CustomerFilterModule()
            temp.title = context.getString(R.string.customer_filter_ke_chuang_tag)
            temp.defaultTitle = context.getString(R.string.customer_filter_ke_chuang_tag)
            temp.hitTitle = context.getString(R.string.customer_filter_ke_chuang_tag_unlimit)
            temp.tag = "customerFilter"
            temp.map = CustomerSortRole.keChuangTag
            data.add(temp)
        }
        run {
            val temp = CustomerFilterModule()
            temp.title = context.getString(R.string.customer_filter_ke_chuang_sort_rjzcjx)
            temp.defaultTitle = context.getString(R.string.customer_filter_ke_chuang_sort_rjzcjx)
            temp.hitTitle = ""
            temp.tag = "customerSort"
            temp.map = CustomerSortRole.keChuangSort
            // The sort module starts selected and has an empty hitTitle, unlike the two modules
            // before it.
            temp.isSelect = true
            data.add(temp)
        }
        run {
            val temp = CustomerFilterModule()
            temp.title = context.getString(R.string.customer_group_filter)
            temp.defaultTitle = context.getString(R.string.customer_group_filter)
            temp.hitTitle = context.getString(R.string.customer_group_filter)
            temp.isSelect = false
            // The group entry sets viewType 1 and gets neither a tag nor a map.
            temp.viewType = 1
            data.add(temp)
        }

        mView.showFilterData(data)
    }
}
