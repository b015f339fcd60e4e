/*
 * Loads the message groups from the server and turns each one into a type 2 MessageGroupItem for
 * the view's adapter. Errors and empty results are reported back through the view contract.
 */
package com.cylelor.dafang.homepages.message

import com.cylelor.dafang.R
import com.cylelor.dafang.homepages.message.bean.MessageGroupItem
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.models.MessageGroup
import com.cylelor.dafang.networks.responses.RespMessageGroup
import com.calnonex.slothrestme.SlothString

class TabMessagePresenter(view: TabMessageContract.View) : TabMessageContract.Presenter {

    private var mView: TabMessageContract.View = view

    /**
     * The presenter registers itself with the view as soon as it is built, so the view can call
     * fetchMessage.
     */
    init {
        mView.setPresenter(this)
    }

    override fun start() {

    }

    override fun fetchMessage() {
        SlothString
                .request(RestConstants.MESSAGE)
                .onSuccess(RespMessageGroup::class.java) {
                    if (it.error()) {
                        mView.showErrorEvent(true, R.id.message_error)
                        return@onSuccess
                    }
                    // A missing info list and an empty one both end in the no-data state, and
                    // neither reaches adapterSetData.
                    val result: List<MessageGroup> = it.info ?: kotlin.run {
                        mView.adapterShowNoData()
                        return@onSuccess
                    }
                    val resultData: MutableList<MessageGroupItem> = mutableListOf()
                    if (result.isEmpty()) {
                        mView.adapterShowNoData()
                    } else {
                        result.forEach {
                            val item = MessageGroupItem(2)
                            // updatetime is parsed as a number; a value that is not numeric leaves
                            // time null instead of throwing.
                            item.time = it.updatetime.toLongOrNull()
                            item.module = it.msgType
                            item.title = it.title
                            item.icon = it.icon
                            item.content = it.content
                            item.direct = it.url
                            item.count = it.rncount
                            item.msgId = it.msgId
                            resultData.add(item)
                        }
                        mView.adapterSetData(resultData)
                        // The error view is hidden only after the data has been handed to the
                        // adapter.
                        mView.showErrorEvent(false, R.id.message_error)
                    }
                }
                .onFailed { code, _ ->
                    // 401 is handled elsewhere, no error view for it
                    if (code != 401) {
                        mView.showErrorEvent(true, R.id.message_error)
                    }
                }
                .onCompleted {
                    // The view is told the request has finished from the completion callback,
                    // which is separate from the success and failure handling.
                    mView.onRequestComplete()
                }
                .get()
    }
}
