/*
 * Defines how the two-fusion customer screen and its presenter talk to each other. The presenter
 * builds the filter options, loads paged customer data and fetches a summary count. It sends every
 * result back through the view callbacks: filter lists, loading, error and empty states, list
 * data, completion and tips. TwoFusionPresenter gives itself to the view through setPresenter when
 * it is constructed.
 */
package com.cylelor.dafang.biz.customer.twofusion

import android.content.Context
import com.cylelor.dafang.baseutils.BasePresenter
import com.cylelor.dafang.baseutils.BaseView
import com.cylelor.dafang.homepages.customer.bean.CustomerSearchDTO
import com.cylelor.dafang.homepages.customer.filter.module.CustomerFilterModule
import com.cylelor.dafang.homepages.customer.filter.module.MultiFilterModule
import com.cylelor.dafang.networks.responses.RespCustomerIndex
import com.cylelor.dafang.networks.responses.RespTwoFusionCensus

interface TwoFusionContract {
    interface View : BaseView<Presenter> {
        /**
         * 显示筛选器数据
         * @param data 单选筛选器
         * @param multi 复选筛选器
         */
        fun showFilterData(data: List<CustomerFilterModule>, multi: List<MultiFilterModule>)

        /**
         * Shows a titled message whose body may be null.
         */
        fun showMsg(msgTitle: String, msgBody: String?)

        fun showErrorAction(action: Boolean)

        //显示加载动画
        fun showLoadingAction(action: Boolean)

        //设置查询到的客户信息
        fun setSearchCustomerData(info: RespCustomerIndex.Customers)

        fun showNoCustomData(show: Boolean)//数据列表是否显示数据为空时的提示

        //数据加载完成
        fun onQueryCustomDataComplete()

        //提示文案
        fun showTips(isShowTips: Boolean,dto: RespTwoFusionCensus.RespTwoFusionCensusDTO?)

    }

    interface Presenter : BasePresenter {
        /**
         * TwoFusionPresenter returns without any view callback when the search's pageIndex already
         * equals nextPageIndex.
         */
        fun queryCustomerData(context: Context, searchDTO: CustomerSearchDTO)

        fun buildFilter(context: Context)

        /**
         * The result arrives only through showTips.
         */
        fun queryCensus()

    }
}
