/*
 * Pairs a screen with its presenter: the presenter asks for customer pages and filter options, and
 * the View shows the results through its callbacks, each of which switches one screen state.
 */
package com.cylelor.dafang.biz.customer.kechuangplate

import android.content.Context

import com.cylelor.dafang.baseutils.BasePresenter
import com.cylelor.dafang.baseutils.BaseView
import com.cylelor.dafang.homepages.customer.bean.CustomerSearchDTO
import com.cylelor.dafang.homepages.customer.filter.module.CustomerFilterModule
import com.cylelor.dafang.networks.responses.RespCustomerIndex

/**
 * Class: 科创版
 */
interface CustomerKeChuangPlateContract {

  /**
   * Each Boolean argument turns the named state on when true and off when false.
   */
  interface View : BaseView<Presenter> {

    fun showLoadingAction(action: Boolean)

    fun showErrorAction(action: Boolean)

    fun showNoCustomData(show: Boolean)


    /**
     * 已查询到客户数据
     */
    fun setSearchCustomerData(info: RespCustomerIndex.Customers)

    /**
     * 客户数据更新完毕
     */
    fun onQueryCustomDataComplete()

    /**
     * Takes the full list of filter modules to show, in display order.
     */
    fun showFilterData(data: List<CustomerFilterModule>)

    /**
     * 提示信息
     */
    fun showMsg(title: String, message: String?)
  }

  /**
   * Each query takes a Context from the caller so the presenter itself holds no Android context.
   */
  interface Presenter : BasePresenter {


    /**
     * 查询客户
     */
    fun queryCustomerData(context: Context, searchDTO: CustomerSearchDTO)

    fun queryFilterData(context: Context)
  }
}
