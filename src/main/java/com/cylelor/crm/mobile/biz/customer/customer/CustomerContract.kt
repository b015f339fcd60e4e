/*
 * Defines the contract between the customer list screen and its presenter. The presenter loads
 * filter options and customer pages and reports back through the View callbacks, with
 * onQueryCustomDataComplete as the signal that a customer query has finished.
 */
package com.cylelor.crm.mobile.biz.customer.customer

import android.content.Context
import com.cylelor.crm.mobile.baseutils.BasePresenter
import com.cylelor.crm.mobile.baseutils.BaseView
import com.cylelor.crm.mobile.homepages.customer.bean.CustomerSearchDTO
import com.cylelor.crm.mobile.homepages.customer.filter.module.CustomerFilterModule
import com.cylelor.crm.mobile.networks.responses.RespCustomerIndex

interface CustomerContract {

    interface View : BaseView<Presenter> {
        fun showFilterData(data: MutableList<CustomerFilterModule>)

        fun showNoCustomData(b: Boolean)

        fun showMsg(string: String, message: String?)

        fun setSearchCustomerData(info: RespCustomerIndex.Customers)

        fun onQueryCustomDataComplete()

        fun showErrorAction(action: Boolean)

        fun showLoadingAction(action: Boolean)
    }

    interface Presenter : BasePresenter {

        fun queryFilterData(context: Context)

        /**
         * The DTO passed here carries the filters, paging index and batch data for the request.
         */
        fun queryCustomerData(context: Context, searchDTO: CustomerSearchDTO)
    }

}
