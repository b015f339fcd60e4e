/*
 * Defines the pairing between the advisor customer-list screen and its presenter. The presenter
 * builds the filter options, fetches customer pages and fetches counts. It reports back through
 * the view callbacks: loading, empty, error, list data, completion and counts. The presenter
 * registers itself with the view when it is constructed.
 */
package com.cylelor.dafang.biz.customer.advisor

import android.content.Context

import com.cylelor.dafang.baseutils.BasePresenter
import com.cylelor.dafang.baseutils.BaseView
import com.cylelor.dafang.homepages.customer.bean.CustomerSearchDTO
import com.cylelor.dafang.homepages.customer.filter.module.CustomerFilterModule
import com.cylelor.dafang.homepages.customer.filter.module.MultiFilterModule
import com.cylelor.dafang.networks.responses.RespAdvisorCount
import com.cylelor.dafang.networks.responses.RespCustomerIndex

interface CustomerAdvisorContract {

    interface View : BaseView<Presenter> {
        fun showLoadingAction(action: Boolean)

        fun showNoCustomData(has: Boolean)

        /**
         * 展示过滤器
         */
        fun showFilterData(filterData: List<CustomerFilterModule>, multiFilterData: List<MultiFilterModule>)

        /**
         * 设置客户列表数据
         * @param info 客户数据
         */
        fun setSearchCustomerData(info: RespCustomerIndex.Customers)

        /**
         * Called from the request's completion callback in queryCustomerData, separately from the
         * success and failure handling.
         */
        fun onQueryCustomDataComplete()

        fun showErrorAction(action: Boolean)

        fun showMsg(title: String, message: String?)

        /**
         * The presenter passes false with a null dto when the count request reports an error or
         * fails, and true with the dto when info is present.
         */
        fun showCount(action: Boolean, dto: RespAdvisorCount.RespAdvisorCountDTO?)
    }

    interface Presenter : BasePresenter {

        /**
         * 查询客户信息
         */
        fun queryCustomerData(context: Context, searchDTO: CustomerSearchDTO)

        /**
         * 构建筛选条件
         */
        fun buildFilter(context: Context)

        /**
         * Fetches the advisor customer counts and delivers them only through View.showCount.
         */
        fun queryCensus()
    }
}
