/*
 * Pairs the customer tab's screen with its presenter. The presenter's query and create methods
 * return nothing, so every result reaches the screen only through the View methods: group, module,
 * filter, search, palace, banner and select data, plus loading, error and message states. The View
 * is typed on this Presenter through BaseView.
 */
package com.cylelor.crm.mobile.homepages.customer

import android.content.Context

import com.cylelor.crm.mobile.baseutils.BasePresenter
import com.cylelor.crm.mobile.baseutils.BaseView
import com.cylelor.crm.mobile.homepages.customer.bean.CustomerModuleGroupDTO
import com.cylelor.crm.mobile.homepages.customer.bean.CustomerSearchDTO
import com.cylelor.crm.mobile.homepages.customer.bean.CustomerSelectItem
import com.cylelor.crm.mobile.homepages.customer.filter.module.CustomerFilterModule
import com.cylelor.crm.mobile.networks.models.CustomerGroup
import com.cylelor.crm.mobile.networks.responses.RespCustomerIndex
import com.cylelor.crm.mobile.networks.responses.RespPalace

interface TabCustomerContract {

    interface View : BaseView<Presenter> {

        /**
         * The Boolean switches the empty-data state on or off.
         */
        fun showNoCustomData(action: Boolean)

        fun setGroupData(data: List<CustomerGroup>)

        fun setModuleData(data: List<CustomerModuleGroupDTO>)

        fun resetFilter()

        fun setFilterData(data: List<CustomerFilterModule>)

        /**
         * Receives a nullable result, so the screen must handle a search that produced no customer
         * data.
         */
        fun setSearchCustomerData(data: RespCustomerIndex.Customers?)

        fun show12Palace(palace : RespPalace.RespPalaceDTO)

        fun search()

        fun showMsg(title: String, content: String)

        fun showLoadingAction(action: Boolean)

        /**
         * action turns the error state on or off. errType tells the screen which kind of error to
         * show.
         */
        fun showErrorAction(action: Boolean, errType: Int)

        fun showBannerInfo(customerSchedule: String, potentialCustomer: String, mobileReachCustomer: String)

        fun onQueryCustomDataComplete()

        fun showSelectData(listCustomerSelect: MutableList<CustomerSelectItem>)
    }

    interface Presenter : BasePresenter {

        fun queryBannerData(context: Context)

        /**
         * The search criteria may be null.
         */
        fun queryCustomData(context: Context, customerSearchDTO: CustomerSearchDTO?)

        fun querySelectData()

        fun createModuleData()

        fun createGroupData(context: Context)

        fun query12palace()

        fun queryFilterData(context: Context)
    }
}
