/*
 * Defines the contract for the customer service screen: the View hands user actions to a
 * Presenter, which loads customers, filters, package types and package content and reports results
 * back only through the View callbacks below. The view is bound to its presenter through
 * setPresenter, which View inherits from BaseView.
 */
package com.cylelor.dafang.biz.customer.customerservice

import android.content.Context
import com.cylelor.dafang.baseutils.BasePresenter
import com.cylelor.dafang.baseutils.BaseView
import com.cylelor.dafang.biz.customer.customerservice.module.CustomerServiceTypeModule
import com.cylelor.dafang.homepages.customer.bean.CustomerSearchDTO
import com.cylelor.dafang.homepages.customer.filter.module.CustomerFilterModule
import com.cylelor.dafang.networks.responses.RespCustomerIndex
import com.cylelor.dafang.networks.responses.RespCustomerServicePKGContent

interface CustomerServiceContract{
    interface Presenter: BasePresenter{
        fun queryCustomerData(context: Context, searchDTO: CustomerSearchDTO)

        fun queryFilterData(context: Context)

        /**
         * Unlike the query methods, builds and returns the menu directly instead of delivering it
         * through a View callback.
         */
        fun createMenuData(context: Context): List<CustomerFilterModule>

        fun queryPackageContentInfo()

        fun queryTypeInfo()
    }

    interface View: BaseView<Presenter>{

        /**
         * Receives any page with a non-null list except an empty first page, so an empty later
         * page is still delivered here.
         */
        fun setSearchCustomerData(customers: RespCustomerIndex.Customers)

        fun showNoCustomData(isShow: Boolean)

        fun showFilterData(data: List<CustomerFilterModule>)

        /**
         * Called from the search request's completion handler, separately from the success and
         * failure callbacks.
         */
        fun onQueryCustomDataComplete()

        fun showMsg(title: String, message: String?)

        fun showErrorAction(isShow: Boolean)

        fun showLoadingAction(show: Boolean)

        /**
         * 服务包内容
         */
        fun showPackageContent(hasServicePkg: Boolean, info: RespCustomerServicePKGContent.RespCustomerServicePKGContentDTO?)

        fun showTypeInfo(typeInfoModule: List<CustomerServiceTypeModule>)
    }
}
