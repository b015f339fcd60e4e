/*
 * Turns a customer query into one request with paging, sort and relation parameters, and maps the
 * response rows into CustomerItem objects for the view. It keeps no paging state of its own. The
 * caller supplies pageIndex and isLoadMore, and the presenter reports back through showData,
 * showNoCustomerData and onLoadComplete.
 */
package com.cylelor.dafang.biz.customer.customerselect

import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.models.CustomerItem
import com.cylelor.dafang.networks.responses.RespCustomerSelectItem
import com.cylelor.dafang.utils.StringUtil
import com.cylelor.dafang.utils.ToastUtil
import com.calnonex.slothrestme.SlothString

class CustomerSelectPresenter(view: CustomerSelectContract.View) : CustomerSelectContract.Presenter {


    private var mView: CustomerSelectContract.View = view

    /**
     * Registering with the view at construction means that merely creating the presenter wires up
     * the view's presenter reference.
     */
    init {
        mView.setPresenter(this)
    }

    override fun start() {
    }

    override fun queryData(filter: String, sort: String, type: String, pageIndex: Int, isLoadMore: Boolean) {
        mView.showLoadingAction(true)
        // Page size is fixed at 20 and every parameter goes as a string, so pageIndex is converted
        // with toString.
        SlothString.request(RestConstants.CUSTOMER_QUICK_QUERY_DETAIL)
                .param("keyWords", filter)
                .param("sortParam", sort)
                .param("relationType", type)
                .param("pageIndex", pageIndex.toString()).param("pageSize", "20")
                .onSuccess(RespCustomerSelectItem::class.java) { resp ->
                    if (resp.error()) {
                        mView.showNoCustomerData(true)
                        ToastUtil.showShort(resp.message)
                        return@onSuccess
                    }
                    val info = resp.info?.resultData
                    if (info == null) {
                        mView.showNoCustomerData(true)
                        return@onSuccess
                    }
                    val list = ArrayList<CustomerItem>()
                    // total is compared as a string. For a fresh query, "0" shows the empty state.
                    // For a load-more, it sends an empty list marked as the last page, so the view
                    // stops paging, and the empty state stays hidden.
                    if (info.total == "0") {
                        if (isLoadMore) {
                            mView.showData(list, info.total == "0", isLoadMore)
                            mView.showNoCustomerData(false)
                        } else {
                            mView.showNoCustomerData(true)
                        }
                        return@onSuccess
                    }
                    for (item in info.rows) {
                        val customerItem = CustomerItem()
                        customerItem.age = StringUtil.getString(item.age)
                        customerItem.stockAge = StringUtil.getString(item.aos)
                        customerItem.customerNumber = item.customer_no
                        customerItem.customerName = StringUtil.getString(item.cust_name,"--")
                        customerItem.tags = item.tags
                        customerItem.assetAll = item.assetAll
                        customerItem.gender = item.user_gender
                        list.add(customerItem)
                    }
                    if (list.isNotEmpty()) {
                        // isLastPage is false here because total is not "0", so the view advances
                        // its page after every non-empty page.
                        mView.showData(list, info.total == "0", isLoadMore)
                        mView.showNoCustomerData(false)
                    } else {
                        // Reached when total is nonzero but rows is empty.
                        mView.showNoCustomerData(true)
                    }
                }
                .onFailed { _, msg ->
                    mView.showNoCustomerData(true)
                    ToastUtil.showShort(msg)
                }.onCompleted { mView.onLoadComplete() }.get()
    }

}
