/*
 * Defines the view and presenter pair for the phone update. The view is handed its presenter and
 * receives the loading state, messages and the success callback. The presenter exposes a single
 * update operation.
 */
package com.cylelor.dafang.biz.mine

import android.content.Context

import com.cylelor.dafang.baseutils.BasePresenter
import com.cylelor.dafang.baseutils.BaseView
import com.cylelor.dafang.networks.models.Batch

interface UserProfileContract {
    interface View : BaseView<Presenter> {
        fun onUpdateTelSuccess(tel: String)
        fun showLoadingActiong(action: Boolean)
        fun showMsg(title: String, msg: String)
    }
    interface Presenter : BasePresenter {
        /**
         * When batch is null, the presenter skips filling its tracking fields.
         */
        fun updateTel(context : Context,tel: String,batch: Batch?)
    }
}
