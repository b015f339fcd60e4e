/*
 * Carries chat items in info, a val list that starts empty; its contents stay mutable.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse
import com.cylelor.dafang.networks.models.IMChatItem

class RespIMChatInfo : BaseResponse() {
    val info: ArrayList<IMChatItem> = arrayListOf()
}
