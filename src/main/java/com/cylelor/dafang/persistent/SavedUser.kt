/*
 * Wraps MyPreference's in-memory user: save also posts a UserUpdateEvent, and get calls
 * RouterUtil.gotoLogin when no user is set.
 */
package com.cylelor.dafang.persistent

import com.cylelor.dafang.events.UserUpdateEvent
import com.cylelor.dafang.networks.models.UserInfo
import com.cylelor.dafang.networks.responses.RespLogin
import com.cylelor.dafang.utils.RouterUtil
import com.calnonex.koala.eventhub.EventBus

object SavedUser {

    fun get(): RespLogin? {
        val user = MyPreference.getUser()
        if (user != null) {
            return user
        }
        // Callers still receive null after this call.
        RouterUtil.gotoLogin()
        return null
    }

    fun save(resp: RespLogin) {
        MyPreference.setUser(resp)
        EventBus.default.post(UserUpdateEvent())
    }

    fun clear() {
        MyPreference.setUser(null)
    }

    fun getLastUser(): UserInfo? {
        return MyPreference.lastUser
    }
}
