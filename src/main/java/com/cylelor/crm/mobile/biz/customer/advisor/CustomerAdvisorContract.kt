/*
 * Defines the presenter and view interfaces for the customer advisor screen. The Presenter takes
 * requests to build filters, load the advisor count and search customers. The View receives the
 * results as callbacks for loading and error state, the count, filter options, search results and
 * messages.
 */
package com.cylelor.crm.mobile.biz.customer.advisor

import android.content.Context
import com.cylelor.crm.mobile.baseutils.BasePresenter
import com.cylelor.crm.mobile.baseutils.BaseView
import com.cylelor.crm.mobile.homepages.customer.bean.CustomerSearchDTO
import com.cylelor.crm.mobile.homepages.customer.filter.module.CustomerFilterModule
import com.cylelor.crm.mobile.homepages.customer.filter.module.MultiFilterModule
import com.cylelor.crm.mobile.networks.responses.RespAdvisorCount
import com.cylelor.crm.mobile.networks.responses.RespCustomerIndex

interface CustomerAdvisorContract {
    interface Presenter : BasePresenter {
        fun buildFilter(context: Context)
        fun queryCensus()
        fun queryCustomerData(context: Context, searchDTO: CustomerSearchDTO)
    }

    interface View : BaseView<Presenter> {
        fun showLoadingAction(action: Boolean)
        fun showErrorAction(action: Boolean)
        /**
         * The DTO is nullable, so implementations must accept a count that is absent.
         */
        fun showCount(action: Boolean, dto: RespAdvisorCount.RespAdvisorCountDTO?)
        fun showFilterData(data: List<CustomerFilterModule>, multi: List<MultiFilterModule>)
        fun showNoCustomData(mustRequest: Boolean)
        fun onQueryCustomDataComplete()
        /**
         * The customer data may be null, and implementations must handle that case.
         */
        fun setSearchCustomerData(info: RespCustomerIndex.Customers?)
        fun showMsg(msgId: String, msg: String?)
    }
}
