/*
 * Receives push SDK callbacks on a worker thread. Pass-through payloads are parsed as JSON into
 * GPushDTO and handed to a new GPushProcessor. A newly assigned client id is posted to the bind
 * endpoint so the server can reach this device. The other callbacks do nothing.
 */
package com.cylelor.dafang.push

import android.content.Context
import com.cylelor.dafang.logs.Log
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.responses.RespBasic
import com.cylelor.dafang.push.transmit.GPushDTO
import com.cylelor.dafang.push.transmit.GPushProcessor
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import com.calnonex.slothrestme.SlothGson
import com.calnonex.slothrestme.SlothRequest
import com.calnonex.slothrestme.SlothString

/**
 * 继承 GTIntentService 接收来⾃自个推的消息, 所有消息在线程中回调, 如果注册了该服务, 则务必要在 AndroidManifest中声明, 否则⽆无法接受消息
 * onReceiveMessageData 处理透传消息
 * onReceiveClientId 接收 cid
 * onReceiveOnlineState cid 离线上线通知
 * onReceiveCommandResult 各种事件处理回执
 */

class MyGeTuiIntentService: GTIntentService() {

    val tag = "cylelor_push"

    override fun onReceiveServicePid(context: Context?, pid: Int) {

    }

    override fun onReceiveMessageData(context: Context?, msg: GTTransmitMessage?) {
        /** 透传消息*/
        if (msg != null) {
            // A null payload is dropped silently. The bytes are decoded with the platform default
            // charset, which is UTF-8 on Android.
            msg.payload?.let {
                val bodyString: String = String(it)
                var dto = SlothGson.fromJson(bodyString, GPushDTO::class.java)
                // GPushProcessor has no fields, so creating one per message carries no state
                // between messages.
                GPushProcessor().onReceiveTransmitMessage(context, dto)
            }
        }
    }

    override fun onReceiveClientId(context: Context?, clientId: String?) {
        val params = mapOf("clientId" to clientId)
        // The id is sent as given, even when it is null. Success and failure are only logged and
        // never retried.
        SlothRequest.post(SlothString.request(RestConstants.GETUI_PUSH_BIND).jsonObject(params)
            .onSuccess(RespBasic::class.java) { req, resp ->
                Log.info(tag, "bind success")
            }.onFailed { req, resp, err ->
                Log.info(tag, "bind failed")
            })
    }

    override fun onReceiveOnlineState(context: Context?, online: Boolean) {
        
    }

    override fun onReceiveCommandResult(context: Context?, cmdMessage: GTCmdMessage?) {
        
    }

    override fun onNotificationMessageArrived(context: Context?, msg: GTNotificationMessage?) {
        
    }

    override fun onNotificationMessageClicked(context: Context?, msg: GTNotificationMessage?) {
        
    }
}
