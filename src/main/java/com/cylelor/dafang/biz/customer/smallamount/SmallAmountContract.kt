/*
 * Defines what the small-amount customer screen and its presenter ask of each other. The presenter
 * loads pages of customers and builds the filters. It reports back only through the View
 * callbacks, which carry filter lists, page data and flags for loading, error, empty results and
 * query completion.
 */
package com.cylelor.dafang.biz.customer.smallamount

import android.content.Context
import com.cylelor.dafang.baseutils.BasePresenter
import com.cylelor.dafang.baseutils.BaseView
import com.cylelor.dafang.homepages.customer.bean.CustomerSearchDTO
import com.cylelor.dafang.homepages.customer.filter.module.CustomerFilterModule
import com.cylelor.dafang.homepages.customer.filter.module.MultiFilterModule
import com.cylelor.dafang.networks.responses.RespCustomerIndex

interface SmallAmountContract {

    interface Presenter : BasePresenter {

        fun queryCustomerData(context: Context, searchDTO: CustomerSearchDTO)

        fun buildFilter(context: Context)

        fun queryFilterData(context: Context)

    }

    interface View : BaseView<Presenter> {

        /**
         * Single-choice filters and multi-choice filter groups arrive as two separate lists in one
         * call.
         */
        fun showFilterData(data: List<CustomerFilterModule>, multiFilterModule: List<MultiFilterModule>)

        fun setSearchCustomerData(info: RespCustomerIndex.Customers)

        fun showLoadingAction(banner: Boolean)

        fun showMsg(title: String, message: String?)

        fun showErrorAction(banner: Boolean)

        fun showNoCustomData(banner: Boolean)

        fun onQueryCustomDataComplete()

    }
}
