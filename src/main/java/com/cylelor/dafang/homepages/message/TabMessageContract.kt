/*
 * Contract for the message tab: the presenter fetches messages, and the view fills its adapter,
 * shows an empty state, marks the request complete, or toggles an error with a resource id.
 */
package com.cylelor.dafang.homepages.message

import com.cylelor.dafang.baseutils.BasePresenter
import com.cylelor.dafang.baseutils.BaseView
import com.cylelor.dafang.homepages.message.bean.MessageGroupItem

interface TabMessageContract {
    interface View : BaseView<Presenter> {
        fun adapterSetData(data: MutableList<MessageGroupItem>)
        fun adapterShowNoData()
        fun onRequestComplete()
        fun showErrorEvent(show: Boolean, resId: Int)
    }

    interface Presenter : BasePresenter {
        fun fetchMessage()
    }
}
