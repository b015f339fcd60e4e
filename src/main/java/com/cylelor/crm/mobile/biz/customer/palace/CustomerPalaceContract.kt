/*
 * Defines the contract between the customer grid screen and its presenter. The View receives
 * package, menu and list data together with loading, error and no-data state, while the Presenter
 * builds the menu, sorts the lists and runs the package and data queries. needShowCoverage goes to
 * buildMenuData, sortListBy and queryPalaceData so that all three agree on the selected package.
 */
package com.cylelor.crm.mobile.biz.customer.palace

import com.cylelor.crm.mobile.baseutils.BasePresenter
import com.cylelor.crm.mobile.baseutils.BaseView
import com.cylelor.crm.mobile.biz.customer.palace.module.ModulePalaceGroup
import com.cylelor.crm.mobile.biz.customer.palace.module.ModulePalaceMenu
import com.cylelor.crm.mobile.biz.customer.palace.module.ModulePalacePackage
import com.cylelor.crm.mobile.biz.customer.palace.module.ModulePalaceType

/**
 * 客户管理-宫格
 */

interface CustomerPalaceContract {

    interface View : BaseView<Presenter> {

        fun setMenuData(list: List< ModulePalaceMenu>)

        fun setListData(dataGroup: List<ModulePalaceGroup>, dataType: List<ModulePalaceType>)

        fun setPackageData(data: List<ModulePalacePackage>)

        fun showPackage(action : Boolean)

        fun showUpdateDate(updateDate : String)

        fun showLoadingAction (action : Boolean)

        fun showErrorAction (action : Boolean)

        fun showNoDataAction ()

    }

    interface Presenter : BasePresenter {

        fun buildMenuData (needShowCoverage : Boolean)

        /**
         * The screen passes the clicked menu item's type here, matching its companion column ids.
         */
        fun sortListBy (type: Int, needShowCoverage: Boolean)

        fun queryPalaceData (packageCode : String, needShowCoverage: Boolean)

        fun queryPalaceCustomerPackage ()
    }

}
