/*
 * Turns a parsed pass-through push into navigation. If the app is not alive or no user is stored,
 * checkApp saves the target in MyPreference and opens the login or splash screen. Otherwise the
 * message type is marked read with a PATCH request, and RouterUtil opens the target URL. A
 * successful PATCH posts a HomeTabbarRefreshEvent flagged as push.
 */
package com.cylelor.crm.mobile.push.transmit

import android.content.Context
import com.cylelor.crm.mobile.common.DfConstance
import com.cylelor.crm.mobile.events.HomeTabbarRefreshEvent
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.networks.responses.RespReadMessage
import com.cylelor.crm.mobile.persistent.MyPreference
import com.cylelor.crm.mobile.utils.RouterUtil
import com.cylelor.crm.mobile.utils.SystemUtil
import com.calnonex.koala.eventhub.EventBus
import com.calnonex.slothrestme.SlothGson
import com.calnonex.slothrestme.SlothString

class GPushProcessor {
    fun onReceiveTransmitMessage(context: Context?, dto: GPushDTO?) {
        // A null context or DTO drops the message silently.
        val ctx = context?: return
        val payload = dto?: return
        val type = payload.pushType

        //小方必应推送带上固定标题参数
        if(DfConstance.XFBY.desc == type) {
            val param = mapOf(
                "title" to "小方必应"
            )
            payload.params = SlothGson.toJson(param)
        }

        // When checkApp diverts, the message is not marked read.
        if(checkApp(ctx, payload)) {
            return
        }

        if(type != null) {
            postReadedMessage(type)
        }
        RouterUtil.go(payload.targetUrl, ctx, payload.params)
    }

    fun checkApp(context: Context, payload: GPushDTO): Boolean {
        val type = payload.pushType
        val isLive = SystemUtil.isAppAlive()
        if(!isLive || MyPreference.user == null) {
            MyPreference.redirectType = type
            MyPreference.redrectUrl = payload.targetUrl
            MyPreference.redirectParams = payload.params
            if(type != null) {
                MyPreference.redirectType = type
            }

            // A running app with no user goes to login; an app that is not alive starts again from
            // the splash screen.
            if(isLive) {
                RouterUtil.gotoLogin(context)
            } else {
                RouterUtil.go("/activity/splash", context, null)
            }

            return true
        }

        return false
    }

    fun postReadedMessage(type: String) {
        val params = mapOf(
            "msgType" to type
        )

        SlothString.request(RestConstants.READ_MESSAGE)
            .jsonObject(params)
            .onSuccess(RespReadMessage::class.java) {
                val event = HomeTabbarRefreshEvent()
                event.push = true
                EventBus.default.post(event)
            }
            .patch()
    }
}
