/*
 * Defines the presenter and view pair for the palace screen: the view forwards user choices to
 * Presenter, and Presenter pushes results back through View's set and show methods.
 */
package com.cylelor.dafang.biz.customer.palace

import com.cylelor.dafang.baseutils.BasePresenter
import com.cylelor.dafang.baseutils.BaseView
import com.cylelor.dafang.biz.customer.palace.module.ModulePalaceGroup
import com.cylelor.dafang.biz.customer.palace.module.ModulePalaceMenu
import com.cylelor.dafang.biz.customer.palace.module.ModulePalacePackage
import com.cylelor.dafang.biz.customer.palace.module.ModulePalaceType

interface CustomerPalaceContract {
    interface Presenter : BasePresenter {
        fun queryPalaceCustomerPackage()

        /**
         * In these calls, flag is the coverage switch the view derives from the chosen package,
         * and type is the type of a menu entry.
         */
        fun sortListBy(type: Int, flag: Boolean)

        fun queryPalaceData(code: String, flag: Boolean)

        fun buildMenuData(flag: Boolean)
    }


    interface View : BaseView<Presenter> {


        fun setMenuData(list: List<ModulePalaceMenu>)
        /**
         * 设置列表数据
         */
        fun setListData(dataGroup: List<ModulePalaceGroup>, dataType: List<ModulePalaceType>)

        fun setPackageData(data: List<ModulePalacePackage>)

        fun showPackage(action: Boolean)

        fun showUpdateDate(updateDate: String)

        fun showLoadingAction(action : Boolean)

        fun showErrorAction(action: Boolean)

        fun showNoDataAction()
    }
}
