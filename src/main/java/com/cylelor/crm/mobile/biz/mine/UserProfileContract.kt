/*
 * Pairs the profile view and its presenter: the presenter's updateTel drives the request, and the
 * view receives the loading state, message dialogs and the success callback with the new number.
 */
package com.cylelor.crm.mobile.biz.mine

import android.content.Context

import com.cylelor.crm.mobile.baseutils.BasePresenter
import com.cylelor.crm.mobile.baseutils.BaseView
import com.cylelor.crm.mobile.networks.models.Batch

interface UserProfileContract {
    interface View:BaseView<Presenter>{
        /**
         * 修改电话信息成功后,保存用户信息
         */
        fun onUpdateTelSuccess(tel:String)
        /**
         * 显示加载动画
         */
        fun showLoadingActiong(action:Boolean)

        /**
         * 弹出模态框
         */
        fun showMsg(title:String,msg:String)
    }
    interface Presenter:BasePresenter{
        fun updateTel(context: Context,tel:String,batch: Batch?)
    }
}
