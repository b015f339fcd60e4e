/*
 * Defines the presenter and view pair for the small-amount customer screen. The view asks the
 * presenter to build the filter menus and to query pages of customers. The presenter answers
 * through the view's callbacks: filter data, result pages, the loading, error and empty-state
 * switches, and a completion hook.
 */
package com.cylelor.crm.mobile.biz.customer.smallamount

import android.content.Context

import com.cylelor.crm.mobile.baseutils.BasePresenter
import com.cylelor.crm.mobile.baseutils.BaseView
import com.cylelor.crm.mobile.homepages.customer.bean.CustomerSearchDTO
import com.cylelor.crm.mobile.homepages.customer.filter.module.CustomerFilterModule
import com.cylelor.crm.mobile.homepages.customer.filter.module.MultiFilterModule
import com.cylelor.crm.mobile.networks.responses.RespCustomerIndex

/**
 * 小额管理contract
 *
 */
interface SmallAmountContract {

    interface Presenter : BasePresenter {
        /**
         * 查询客户数据
         */
        fun queryCustomerData(context: Context, searchDTO: CustomerSearchDTO)

        /**
         * SmallAmountPresenter leaves this empty, so filter options reach the view only through
         * buildFilter.
         */
        fun queryFilterData(context: Context)

        /**
         * 构造筛选数据
         */
        fun buildFilter(context: Context)

    }

    /**
     * The view gets its presenter through setPresenter, which SmallAmountPresenter calls from its
     * init block.
     */
    interface View : BaseView<Presenter> {
        /**
         * 显示筛选数据及日期筛选
         */
        fun showFilterData(data: MutableList<CustomerFilterModule>, multiFilterData: MutableList<MultiFilterModule>)

        /**
         * 查询客户数据回调
         */
        fun setSearchCustomerData(info: RespCustomerIndex.Customers)

        /**
         * 客户列表加载视图显示
         */
        fun showLoadingAction(action: Boolean)

        /**
         * 客户列表加载异常视图显示
         */
        fun showErrorAction(action: Boolean)

        /**
         * 客户列表为空视图显示
         */
        fun showNoCustomData(action: Boolean)

        /**
         * 查询客户数据完成时回调
         */
        fun onQueryCustomDataComplete()

        fun showMsg(title: String?, message: String)

    }

}
