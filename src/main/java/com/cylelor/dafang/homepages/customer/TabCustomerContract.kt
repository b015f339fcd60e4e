/*
 * Declares the contract for the customer tab as a presenter and view pair. The presenter exposes
 * queries for banner figures, customer search results, select options, groups, modules, filters
 * and palace info. The view exposes a callback to show each of those results, plus switches for
 * the loading, error and empty states and for searching and resetting filters.
 */
package com.cylelor.dafang.homepages.customer

import android.content.Context

import com.cylelor.dafang.baseutils.BasePresenter
import com.cylelor.dafang.baseutils.BaseView
import com.cylelor.dafang.homepages.customer.bean.CustomerModuleGroupDTO
import com.cylelor.dafang.homepages.customer.bean.CustomerSearchDTO
import com.cylelor.dafang.homepages.customer.bean.CustomerSelectItem
import com.cylelor.dafang.homepages.customer.filter.module.CustomerFilterModule
import com.cylelor.dafang.networks.models.CustomerGroup
import com.cylelor.dafang.networks.responses.RespCustomerIndex
import com.cylelor.dafang.networks.responses.RespPalace

interface TabCustomerContract {
    interface Presenter : BasePresenter {
        fun queryBannerData(context:Context)
        /**
         * The search criteria arrive as a CustomerSearchDTO together with the context.
         */
        fun queryCustomData(context:Context,searchDTO: CustomerSearchDTO)
        fun querySelectData()
        fun createGroupData(context: Context)
        fun createModuleData()
        fun queryFilterData(context: Context)
        fun query12palace()
    }

    interface View : BaseView<Presenter> {
        fun showLoadingAction(action: Boolean)
        /**
         * An error code travels with the error flag, so the view can tell failures apart.
         */
        fun showErrorAction(action: Boolean,errCode:Int)
        fun showNoCustomData(action: Boolean)
        fun onQueryCustomDataComplete()
        fun setSearchCustomerData(data: RespCustomerIndex.Customers)
        fun showBannerInfo(mustStr:String,chanceStr:String,subNum: String)
        /**
         * The list is nullable, so implementations must handle a null value as well as an empty
         * list.
         */
        fun showSelectData(data: MutableList<CustomerSelectItem>?)
        fun setGroupData(data: MutableList<CustomerGroup>)
        fun setModuleData(data: MutableList<CustomerModuleGroupDTO>)
        fun setFilterData(data: MutableList<CustomerFilterModule>)
        /**
         * The title is required, while the message may be null.
         */
        fun showMsg(title:String,msg:String?)
        fun search()
        fun resetFilter()
        fun show12Palace(info:RespPalace.RespPalaceDTO)
    }
}
