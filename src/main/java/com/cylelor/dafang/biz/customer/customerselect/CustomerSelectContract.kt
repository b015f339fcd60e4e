/*
 * Defines the two sides of the customer selection screen: the presenter runs queries, and the view
 * gets rows, loading state, the empty-state toggle and a completion signal.
 */
package com.cylelor.dafang.biz.customer.customerselect

import com.cylelor.dafang.baseutils.BasePresenter
import com.cylelor.dafang.baseutils.BaseView
import com.cylelor.dafang.networks.models.CustomerItem

interface CustomerSelectContract {


    interface View : BaseView<Presenter>{

        fun showData(data:List<CustomerItem>,isLastPage:Boolean, isLoadMore:Boolean)

        fun showLoadingAction(action: Boolean)

        fun showNoCustomerData(action: Boolean)

        fun onLoadComplete()

    }

    interface Presenter : BasePresenter{


        /**
         * isLoadMore is handed back to showData so the view knows whether the rows extend the
         * list.
         */
        fun queryData(filter: String, sort: String, type: String, pageIndex: Int, isLoadMore: Boolean)


    }


}
