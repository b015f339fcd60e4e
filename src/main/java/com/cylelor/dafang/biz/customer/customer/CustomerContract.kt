/*
 * Defines the two halves of the customer screen: the Presenter runs the filter and customer
 * queries, and the View receives filters, customer pages, completion, loading, error and no-data
 * states.
 */
package com.cylelor.dafang.biz.customer.customer

import android.content.Context
import com.cylelor.dafang.baseutils.BasePresenter
import com.cylelor.dafang.baseutils.BaseView
import com.cylelor.dafang.homepages.customer.bean.CustomerSearchDTO
import com.cylelor.dafang.homepages.customer.filter.module.CustomerFilterModule
import com.cylelor.dafang.networks.responses.RespCustomerIndex

interface CustomerContract {
	interface Presenter : BasePresenter {

		/**
		 * Takes the whole mutable search state; callers pass the same searchDTO they keep editing.
		 */
		fun queryCustomerData(context: Context, searchDTO: CustomerSearchDTO)

		fun queryFilterData(context: Context)
	}

	interface View : BaseView<Presenter> {

		fun showFilterData(data: List<CustomerFilterModule>)

		fun showMsg(string: String, message: String?)

		fun setSearchCustomerData(info: RespCustomerIndex.Customers)

		fun onQueryCustomDataComplete()

		fun showLoadingAction(action: Boolean)

		fun showErrorAction(action: Boolean)

		fun showNoCustomData(b: Boolean)
	}
}
