/*
 * Sends a phone-number change to the server and routes the outcome to the view. updateTel shows
 * loading and posts the number as JSON. A successful, non-error response shows a notice and calls
 * onUpdateTelSuccess, while errors show a message. Loading is cleared in onCompleted.
 */
package com.cylelor.crm.mobile.biz.mine

import android.content.Context

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.extensions.string
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.networks.models.Batch
import com.cylelor.crm.mobile.networks.responses.RespUserPatch
import com.calnonex.slothrestme.SlothGson
import com.calnonex.slothrestme.SlothString

import java.net.URLEncoder

class UserProfilePresenter(private val mView:UserProfileContract.View):UserProfileContract.Presenter{



    /**
     * Registers with the view at construction, so creating the presenter is enough to connect both
     * sides.
     */
    init {
        mView.setPresenter(this)
    }

    override fun start() {

    }

    override fun updateTel(context: Context,tel: String,batch: Batch?) {
        batch?.eventId="modifyTel"
        val map=LinkedHashMap<String,String>()
        map["tel"]=tel
        // Records the request on batch as the URL-encoded JSON of the same map; this step is
        // skipped when batch is null.
        batch?.reqContent= URLEncoder.encode(SlothGson.toJson(map),"utf8")
        mView.showLoadingActiong(true)
        SlothString.request(RestConstants.MODIFY_TELEPHONE)
                .jsonObject(map)
                .onSuccess(RespUserPatch::class.java) { block, p ->
                    if(p.error()){
                        p.message?.let {
                            mView.showMsg(context.string(R.string.notice),it)
                        }
                        return@onSuccess
                    }
                    mView.showMsg(context.string(R.string.notice),"修改成功")
                    mView.onUpdateTelSuccess(tel)
                }
                .onFailed{block,it,desc ->
                    if(it!=401){
                        mView.showMsg(context.string(R.string.error),"修改失败，请稍后再试")
                    }
                }
                .onCompleted {block ->
                    mView.showLoadingActiong(false)
                }
                .post()
    }
}
