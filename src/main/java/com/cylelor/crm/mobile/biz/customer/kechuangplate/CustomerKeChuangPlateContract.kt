/*
 * Defines the contract between a customer list screen and its presenter: the view sends search and
 * filter requests to the presenter, which reports back through loading, error, empty-state, filter
 * and result callbacks.
 */
package com.cylelor.crm.mobile.biz.customer.kechuangplate

import android.content.Context

import com.cylelor.crm.mobile.baseutils.BasePresenter
import com.cylelor.crm.mobile.baseutils.BaseView
import com.cylelor.crm.mobile.homepages.customer.bean.CustomerSearchDTO
import com.cylelor.crm.mobile.homepages.customer.filter.module.CustomerFilterModule
import com.cylelor.crm.mobile.networks.responses.RespCustomerIndex

interface CustomerKeChuangPlateContract {
    interface Presenter: BasePresenter {
        fun queryCustomerData(context: Context, search: CustomerSearchDTO)
        fun queryFilterData(context: Context)
    }

    /**
     * The presenter is handed to the view through the inherited setPresenter, and the view is
     * driven through these callbacks.
     */
    interface View: BaseView<Presenter> {
        fun showMsg(title: String, msg: String)
        fun showLoadingAction(show: Boolean)
        fun showErrorAction(show: Boolean)
        fun showNoCustomData(show: Boolean)
        fun showFilterData(filterData: List<CustomerFilterModule>)
        fun setSearchCustomerData(info: RespCustomerIndex.Customers)
        fun onQueryCustomDataComplete()
    }
}
