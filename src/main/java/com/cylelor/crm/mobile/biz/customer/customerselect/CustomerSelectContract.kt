/*
 * Pairs the customer select screen's view with its presenter: the presenter runs paged queries
 * from filter, sort, relation type and page, and reports back through showData, the loading and
 * empty-state toggles and onLoadComplete.
 */
package com.cylelor.crm.mobile.biz.customer.customerselect

import com.cylelor.crm.mobile.baseutils.BasePresenter
import com.cylelor.crm.mobile.baseutils.BaseView
import com.cylelor.crm.mobile.networks.models.CustomerItem

interface CustomerSelectContract {
    interface View : BaseView<Presenter> {
        fun showData(data: MutableList<CustomerItem>, isLastPage: Boolean, isLoadMore: Boolean)
        fun showLoadingAction(action: Boolean)
        fun showNoCustomerData(action: Boolean)
        fun onLoadComplete()
    }

    interface Presenter : BasePresenter {
        fun queryData(filter: String, sort: String, type: String, pageIndex: Int, isLoadMore: Boolean)
    }
}
