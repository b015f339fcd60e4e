/*
 * Login response that holds optional user info, a token, a list of MyInfoItem entries and three
 * zz-prefixed strings.
 */
package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.networks.BaseResponse
import com.cylelor.crm.mobile.networks.models.MyInfoItem
import com.cylelor.crm.mobile.networks.models.UserInfo

class RespLogin : BaseResponse() {
    var info: UserInfo? = null
        /**
         * Only this class can assign info, so outside code can only read it.
         */
        private set
    var token = ""
    val mine: MutableList<MyInfoItem> = mutableListOf()
    /**
     * These are read-only from Kotlin code and start empty.
     */
    val zzEnv: String = ""
    val zzSecret: String = ""
    val zzAppKey: String = ""

}
