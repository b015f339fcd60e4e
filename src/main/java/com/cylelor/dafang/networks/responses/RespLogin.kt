/*
 * Login reply: user info, a mutable list of profile items, a token, and zzEnv, zzSecret and
 * zzAppKey, which are read-only Strings that start empty.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse
import com.cylelor.dafang.networks.models.MyInfoItem
import com.cylelor.dafang.networks.models.UserInfo

class RespLogin : BaseResponse() {

    var info: UserInfo? = null

    val mine = mutableListOf<MyInfoItem>()
    var token: String = ""

    val zzEnv: String = ""
    val zzSecret: String = ""
    val zzAppKey: String = ""

}
