/*
 * Receives GeTui push callbacks. A new client id is posted to the push-bind endpoint, and the
 * result is only logged. Notification clicks and pass-through messages are first reported through
 * PushAutoTrackHelper. A pass-through payload is then decoded as UTF-8 JSON into a GPushDTO and
 * handed to a new GPushProcessor. The other callbacks do nothing.
 */
package com.cylelor.crm.mobile.push

import android.content.Context
import com.cylelor.crm.mobile.logs.Log
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.networks.responses.RespBasic
import com.cylelor.crm.mobile.push.transmit.GPushDTO
import com.cylelor.crm.mobile.push.transmit.GPushProcessor
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper
import com.calnonex.slothrestme.SlothGson
import com.calnonex.slothrestme.SlothString
import kotlin.text.Charsets

class MyGeTuiIntentService: GTIntentService() {
    val tag = "cylelor_push"

    override fun onReceiveClientId(context: Context?, clientId: String?) {
        val params = mapOf(
            "clientId" to clientId
        )

        // Success and failure are only logged, so a failed bind is not retried here.
        SlothString.request(RestConstants.GETUI_PUSH_BIND)
            .jsonObject(params)
            .onSuccess(RespBasic::class.java) {
                Log.info(tag, "bind success")
            }
            .onFailed { _, _ ->
                Log.info(tag, "bind failed")
            }
            .post()
    }

    override fun onReceiveServicePid(context: Context?, pid: Int) {}

    override fun onReceiveOnlineState(context: Context?, online: Boolean) {}

    override fun onReceiveCommandResult(context: Context?, cmdMessage: GTCmdMessage?) {}

    override fun onNotificationMessageArrived(context: Context?, gtNotificationMessage: GTNotificationMessage?) {}

    override fun onNotificationMessageClicked(context: Context?, gtNotificationMessage: GTNotificationMessage?) {
        PushAutoTrackHelper.onGeTuiNotificationClicked(gtNotificationMessage)
    }

    override fun onReceiveMessageData(context: Context?, gtTransmitMessage: GTTransmitMessage?) {
        // Tracking runs before the payload check, so a message without a payload is still reported
        // but never routed.
        PushAutoTrackHelper.onGeTuiReceiveMessageData(gtTransmitMessage)
        //透传消息推送
        val payload = gtTransmitMessage?.payload
        if (payload != null) {
            // If the parse yields null, onReceiveTransmitMessage returns without acting.
            val dto = SlothGson.fromJson<GPushDTO>(String(payload, Charsets.UTF_8), GPushDTO::class.java)
            GPushProcessor().onReceiveTransmitMessage(context, dto)
        }
    }
}
