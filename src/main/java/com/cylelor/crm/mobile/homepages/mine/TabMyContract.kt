/*
 * Pairs a view and a presenter. The presenter builds the module list from a Context and queries
 * integral and salary. The view gets each result through setData, fillIntegral (which may be null)
 * and fillSalary, and onRequestSalaryComplete marks the end of a salary request.
 */
package com.cylelor.crm.mobile.homepages.mine

import android.content.Context

import com.cylelor.crm.mobile.baseutils.BasePresenter
import com.cylelor.crm.mobile.baseutils.BaseView
import com.cylelor.crm.mobile.homepages.mine.model.ModelMineBase
import com.cylelor.crm.mobile.networks.responses.RespMineIntegral
import com.cylelor.crm.mobile.networks.responses.RespMineSalary

interface TabMyContract {

    interface View : BaseView<Presenter> {

        fun setData(data: List<ModelMineBase>)

        fun fillIntegral(integral: RespMineIntegral.MineIntegral?)

        fun fillSalary(salary: RespMineSalary)

        fun onRequestSalaryComplete()
    }

    interface Presenter : BasePresenter {
        fun buildMyModule(context: Context)

        fun queryIntegral()

        fun requestSalary()
    }

}
