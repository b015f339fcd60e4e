/*
 * Carries user session fields such as token and lastMsgId as empty-string vals; roles is the
 * exception and starts null.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse

class RespIMUserInfo : BaseResponse() {
    val groupId: String = ""
    val staffId: String = ""
    val token: String = ""
    val userName: String = ""
    val roles: List<String>? = null
    /**
     * The admin flag is text, not a Boolean, so callers compare it as a string.
     */
    val isAdmin: String = ""
    val lastMsgId: String = ""
    val photo: String = ""
}
