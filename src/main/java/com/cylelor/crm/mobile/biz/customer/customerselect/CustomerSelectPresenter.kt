/*
 * Fetches one page of customers for the select screen and turns the response into calls on its
 * view. Construction registers the presenter with the view through setPresenter, so the view can
 * query as soon as the presenter exists. Each queryData call shows the loading indicator and sends
 * filter, sort, type and page with a fixed page size of 20. It then maps the returned rows into
 * CustomerItem objects and reports either data, an empty state or an error. The onCompleted step
 * ends with the view's onLoadComplete.
 */
package com.cylelor.crm.mobile.biz.customer.customerselect

import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.networks.models.CustomerItem
import com.cylelor.crm.mobile.networks.responses.RespCustomerSelectItem
import com.cylelor.crm.mobile.utils.StringUtil
import com.cylelor.crm.mobile.utils.ToastUtil
import com.calnonex.slothrestme.SlothString

class CustomerSelectPresenter(view: CustomerSelectContract.View) : CustomerSelectContract.Presenter {

    private var mView: CustomerSelectContract.View = view

    init {
        this.mView.setPresenter(this)
    }

    override fun start() {

    }

    override fun queryData(filter: String, sort: String, type: String, pageIndex: Int, isLoadMore: Boolean) {
        mView.showLoadingAction(true)
        SlothString.request(RestConstants.CUSTOMER_QUICK_QUERY_DETAIL)
                .param("keyWords", filter)
                .param("sortParam", sort)
                .param("relationType", type)
                .param("pageIndex", pageIndex.toString())
                .param("pageSize", "20")
                .onSuccess(RespCustomerSelectItem::class.java) {
                    // A response flagged as an error shows the empty state and toasts the server's
                    // message without touching the list.
                    if (it.error()) {
                        mView.showNoCustomerData(true)
                        ToastUtil.showShort(it.message)
                    } else {
                        val info = it.info
                        if (null != info) {
                            val resultData = info.resultData
                            if (null != resultData) {
                                val list = mutableListOf<CustomerItem>()
                                // isLastPage comes only from total being "0": a page with total
                                // "35" reports false, so paging continues until a request returns
                                // total "0".
                                if (resultData.total == "0") {
                                    // An empty load-more still calls showData with isLastPage true
                                    // so the view stops paging, and hides the empty state so
                                    // earlier rows stay visible; an empty first query only shows
                                    // the empty state.
                                    if (isLoadMore) {
                                        mView.showData(list, resultData.total == "0", isLoadMore)
                                        mView.showNoCustomerData(false)
                                    } else {
                                        mView.showNoCustomerData(true)
                                    }
                                } else {
                                    resultData.rows.forEach { dto ->
                                        val customer = CustomerItem()
                                        // Age, stock age and name pass through
                                        // StringUtil.getString, the name with "--" as an extra
                                        // argument; the other fields are copied as they are.
                                        customer.age = StringUtil.getString(dto.age)
                                        customer.stockAge = StringUtil.getString(dto.aos)
                                        customer.customerNumber = dto.customer_no
                                        customer.customerName = StringUtil.getString(dto.cust_name, "--")
                                        customer.tags = dto.tags
                                        customer.assetAll = dto.assetAll
                                        customer.gender = dto.user_gender
                                        list.add(customer)
                                    }

                                    // If total is non-zero but no rows came back, the empty state
                                    // is shown instead of calling showData.
                                    if (list.isNotEmpty()) {
                                        mView.showData(list, resultData.total == "0", isLoadMore)
                                        mView.showNoCustomerData(false)
                                    } else {
                                        mView.showNoCustomerData(true)
                                    }
                                }
                            } else {
                                mView.showNoCustomerData(true)
                            }

                        } else {
                            mView.showNoCustomerData(true)
                        }
                    }
                }
                .onFailed { _, message ->
                    mView.showNoCustomerData(true)
                    // After the empty state is shown, the failure message is toasted.
                    ToastUtil.showShort(message)
                }
                .onCompleted {
                    // onLoadComplete hides the loading indicator that queryData showed at the
                    // start and stops the refresh spinner.
                    mView.onLoadComplete()
                }.get()
    }

}
