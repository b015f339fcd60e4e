/*
 * Routes a decoded push. One push type gets its params replaced by a fixed title. If the app is
 * not alive, or no user is stored, the target is saved in the MyPreference redirect fields and
 * login or splash is opened instead. Otherwise messages of that type are marked read and the
 * target URL is opened.
 */
package com.cylelor.dafang.push.transmit

import android.content.Context
import com.cylelor.dafang.common.DfConstance
import com.cylelor.dafang.events.HomeTabbarRefreshEvent
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.responses.RespReadMessage
import com.cylelor.dafang.persistent.MyPreference
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.SystemUtil
import com.calnonex.koala.eventhub.EventBus
import com.calnonex.slothrestme.SlothGson
import com.calnonex.slothrestme.SlothRequest
import com.calnonex.slothrestme.SlothString

class GPushProcessor {

    fun onReceiveTransmitMessage(context: Context?, dto: GPushDTO?) {
        if (context == null) return
        if (dto == null) return

        var pushType = dto.pushType
        // This overwrites any params the message carried.
        if (DfConstance.XFBY.desc == pushType) {
            var paramsMap = mapOf("title" to "小方必应")
            dto.params = SlothGson.toJson(paramsMap)
        }

        // When this returns true, navigation was already redirected, so the read mark and direct
        // routing are skipped.
        if (checkApp(context, dto)) return

        if (pushType != null) {
            postReadedMessage(pushType)
        }

        RouterUtil.go(dto.targetUrl, context, dto.params)
    }

    fun checkApp(context: Context, dto: GPushDTO): Boolean {
        val type = dto.pushType
        val isAlive = SystemUtil.isAppAlive()
        // Direct routing is kept only when both conditions hold; every other case falls through to
        // the redirect.
        if (isAlive && MyPreference.getUser() != null) return false
        MyPreference.redirectType = type
        MyPreference.redrectUrl = dto.targetUrl
        MyPreference.redirectParams = dto.params
        if (type != null) {
            MyPreference.redirectType = type
        }
        // If the app is alive without a user, login opens. If the app is not alive, the splash
        // screen opens with null params.
        if (isAlive) {
            RouterUtil.gotoLogin(context)
        } else {
            RouterUtil.go(RestConstants.nativeModuleURL(RouterUtil.ROUTER_ACTIVITY_SPLASH), context, null)
        }
        return true
    }

    fun postReadedMessage(type: String) {
        var paramsMap = mapOf("msgType" to type)
        // Only a successful PATCH posts the refresh event, flagged as coming from a push.
        SlothRequest.patch(SlothString.request(RestConstants.READ_MESSAGE).jsonObject(paramsMap)
                .onSuccess(RespReadMessage::class.java) { req, resp ->
                    EventBus.default.post(HomeTabbarRefreshEvent().also { it.isPush = true })
                })
    }
}
