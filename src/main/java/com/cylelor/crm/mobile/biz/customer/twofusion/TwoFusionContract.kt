/*
 * Declares how the two-fusion customer screen and its presenter talk to each other. The presenter
 * is asked to fetch a page of customers, build the filter menus and fetch the census. It reports
 * back only through the View callbacks below, which toggle the loading, error, empty-state and
 * tips displays.
 */
package com.cylelor.crm.mobile.biz.customer.twofusion

import android.content.Context
import com.cylelor.crm.mobile.baseutils.BasePresenter
import com.cylelor.crm.mobile.baseutils.BaseView
import com.cylelor.crm.mobile.homepages.customer.bean.CustomerSearchDTO
import com.cylelor.crm.mobile.homepages.customer.filter.module.CustomerFilterModule
import com.cylelor.crm.mobile.homepages.customer.filter.module.MultiFilterModule
import com.cylelor.crm.mobile.networks.responses.RespCustomerIndex
import com.cylelor.crm.mobile.networks.responses.RespTwoFusionCensus

interface TwoFusionContract {

    interface Presenter : BasePresenter {
        /**
         * The presenter reads the paging and filter fields of searchDTO and also writes its
         * pageIndex, so the caller's object keeps track of which page was last requested.
         */
        fun queryCustomerData(context: Context, searchDTO: CustomerSearchDTO)

        fun buildFilter(context: Context)

        fun queryCensus()
    }

    interface View : BaseView<Presenter> {

        fun showMsg(title: String?, msg: String?)

        fun setSearchCustomerData(data: RespCustomerIndex.Customers?)

        fun showFilterData(data: List<CustomerFilterModule>, multiFilterModule: List<MultiFilterModule>?)

        fun showLoadingAction(action: Boolean)

        fun showErrorAction(action: Boolean)

        fun showNoCustomData(action: Boolean)

        fun showTips(action: Boolean, info: RespTwoFusionCensus.RespTwoFusionCensusDTO?)

        fun onQueryCustomDataComplete()
    }

}
