/*
 * Pairs a presenter and a view for the mine tab. The presenter builds the module list and requests
 * salary and points. The view receives each result through its matching fill method.
 */
package com.cylelor.dafang.homepages.mine

import android.content.Context
import com.cylelor.dafang.baseutils.BasePresenter
import com.cylelor.dafang.baseutils.BaseView
import com.cylelor.dafang.homepages.mine.model.ModelMineBase
import com.cylelor.dafang.networks.responses.RespMineIntegral
import com.cylelor.dafang.networks.responses.RespMineSalary

interface TabMyContract {

    interface Presenter : BasePresenter {

        /**
         * 构建我的模块
         */
        fun buildMyModule(context: Context)

        /**
         * 请求工资
         */
        fun requestSalary()

        /**
         * 查询积分
         */
        fun queryIntegral()
    }

    /**
     * onRequestSalaryComplete is separate from fillSalary, and fillIntegral accepts null.
     */
    interface View : BaseView<Presenter> {

        /**
         * 数据填充
         */
        fun setData(data: List<ModelMineBase>)

        /**
         * 填充工资
         */
        fun fillSalary(salary: RespMineSalary)

        /**
         * 填充积分
         */
        fun fillIntegral(integral: RespMineIntegral.MineIntegral?)

        /**
         * 请求工资完成
         */
        fun onRequestSalaryComplete()

    }
}
