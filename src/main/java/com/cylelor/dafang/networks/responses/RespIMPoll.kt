/*
 * Carries a list of poll items plus newOrderMsgId, which starts as an empty string.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse
import com.cylelor.dafang.networks.models.IMPollItem

class RespIMPoll : BaseResponse() {
    val newOrderMsgId: String = ""
    val info: ArrayList<IMPollItem> = arrayListOf()
}
