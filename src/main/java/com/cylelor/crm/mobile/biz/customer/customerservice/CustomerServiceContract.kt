/*
 * Declares the contract between the customer service screen and its presenter. The presenter
 * assembles the local filter menu and requests customers, filter options, service package types
 * and package content. The view receives each outcome through its show and set callbacks, with
 * loading, error and empty states driven by separate toggles.
 */
package com.cylelor.crm.mobile.biz.customer.customerservice

import android.content.Context

import com.cylelor.crm.mobile.baseutils.BasePresenter
import com.cylelor.crm.mobile.baseutils.BaseView
import com.cylelor.crm.mobile.biz.customer.customerservice.module.CustomerServiceTypeModule
import com.cylelor.crm.mobile.homepages.customer.bean.CustomerSearchDTO
import com.cylelor.crm.mobile.homepages.customer.filter.module.CustomerFilterModule
import com.cylelor.crm.mobile.networks.responses.RespCustomerIndex
import com.cylelor.crm.mobile.networks.responses.RespCustomerServicePKGContent

interface CustomerServiceContract {

    interface Presenter : BasePresenter {
        /**
         * 组装数据
         */
        fun createMenuData(context: Context): List<CustomerFilterModule>

        /**
         * 获取数据
         */
        fun queryCustomerData(context: Context, searchDTO: CustomerSearchDTO)

        /**
         * 获取筛选条件
         */
        fun queryFilterData(context: Context)

        /**
         * 获取客户服务包信息
         */
        fun queryTypeInfo()

        /**
         * 获取服务包内容信息
         */
        fun queryPackageContentInfo()
    }

    interface View : BaseView<Presenter> {

        fun showMsg(title: String, message: String)

        fun showErrorAction(action: Boolean)

        /**
         * Switched on when a filter or customer query starts, and off when a type or filter
         * request fails.
         */
        fun showLoadingAction(action: Boolean)

        /**
         * True on errors, missing lists or an empty first page; false once customers are
         * delivered.
         */
        fun showNoCustomData(show: Boolean)

        /**
         * Called from the customer search's completion callback.
         */
        fun onQueryCustomDataComplete()

        /**
         * 展示筛选数据
         */
        fun showFilterData(data: List<CustomerFilterModule>)

        /**
         * 获取客户信息
         */
        fun setSearchCustomerData(info: RespCustomerIndex.Customers)

        /**
         * 获取客户服务包信息
         */
        fun showTypeInfo(data: List<CustomerServiceTypeModule>)

        /**
         * 展示模块信息
         */
        fun showPackageContent(action: Boolean, data: RespCustomerServicePKGContent.RespCustomerServicePKGContentDTO?)
    }
}
