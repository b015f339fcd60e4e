/*
 * Sends a PATCH to MODIFY_TELEPHONE with a JSON body {"tel": tel}. Before sending, it tags the
 * optional batch with an event id and the URL-encoded JSON of the same body. The loading indicator
 * is shown before the request and hidden in onCompleted. p.error() decides between showing the
 * server message and confirming success to the view.
 */
package com.cylelor.dafang.biz.mine

import android.content.Context

import com.cylelor.dafang.R
import com.cylelor.dafang.extensions.string
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.models.Batch
import com.cylelor.dafang.networks.responses.RespUserPatch
import com.calnonex.slothrestme.SlothGson
import com.calnonex.slothrestme.SlothString

import java.net.URLEncoder

class UserProfilePresenter(view : UserProfileContract.View) : UserProfileContract.Presenter {
    private val mView : UserProfileContract.View = view

    init {
        this.mView.setPresenter(this)
    }
    override fun start() {

    }

    override fun updateTel(context: Context, tel: String, batch: Batch?) {
        // The safe call leaves a null batch untouched; the request is sent either way.
        batch?.eventId = "modifyTel"



        var body = mutableMapOf<String,String>(Pair("tel",tel))
        batch?.reqContent = URLEncoder.encode(SlothGson.toJson(body),"utf8")
        mView.showLoadingActiong(true)
        SlothString.request(RestConstants.MODIFY_TELEPHONE).jsonObject(body).onSuccess(RespUserPatch::class.java, { p ->
            if (p.error()) {
                p.message?.let {
                    mView.showMsg(context.string(R.string.notice), it)
                }
            } else {
                mView.showMsg(context.string(R.string.notice), "修改成功")
                mView.onUpdateTelSuccess(tel)
            }
        }).onFailed { code, _ ->
            if (code != 401) {
                mView.showMsg(context.string(R.string.error), "修改失败，请稍后再试")
            }
        }.onCompleted {
            // Hides the indicator that was shown before the request.
            mView.showLoadingActiong(false)
        }.patch()
    }

}
